package com.norneren.client.service;

/**
 * 本地city表的一行(省、市、区),也用作选择器的选项
 */
public class City {

	private String id;
	/**
	 * 上一级的id,省为"0"
	 */
	private String pid;
	private String fname;

	public City(String id, String pid, String fname) {
		this.id = id;
		this.pid = pid;
		this.fname = fname;
	}

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public String getFname() {
		return fname;
	}

	/**
	 * 选择器上显示的文字
	 */
	public String getPickerViewText() {
		return fname;
	}

	@Override
	public String toString() {
		return getPickerViewText();
	}
}

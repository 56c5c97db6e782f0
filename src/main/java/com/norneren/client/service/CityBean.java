package com.norneren.client.service;

public class CityBean {

	private String id;
	private String cname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	/**
	 * 选择器上显示的文字
	 */
	public String getPickerViewText() {
		return cname;
	}

	@Override
	public String toString() {
		return getPickerViewText();
	}
}

package com.norneren.client.service;

/**
 * 省份,也用作学校选择器的选项
 */
public class ProvinceBean {

	private String id;
	private String pname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	/**
	 * 选择器上显示的文字
	 */
	public String getPickerViewText() {
		return pname;
	}

	@Override
	public String toString() {
		return getPickerViewText();
	}
}

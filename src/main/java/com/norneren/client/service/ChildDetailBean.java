package com.norneren.client.service;

/**
 * 孩子的学生卡信息
 */
public class ChildDetailBean {

	private String tid;
	private String stuName;
	private String stuNo;
	private String stuclass;
	private String school;
	private String address;
	private String validdate;

	public String getTid() {
		return tid;
	}

	public String getStuName() {
		return stuName;
	}

	public String getStuNo() {
		return stuNo;
	}

	public String getStuclass() {
		return stuclass;
	}

	public String getSchool() {
		return school;
	}

	public String getAddress() {
		return address;
	}

	public String getValiddate() {
		return validdate;
	}
}

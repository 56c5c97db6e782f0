/*
 * Plain holder for one class contact's id, photo, nickname and two mobile numbers.
 */
package com.norneren.client.study.bean;

public class ClassContactBean {

	public String id;

	public String photourl;

	public String nickname;

	public String mobile;

	public String tmobile;

}

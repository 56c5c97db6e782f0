/*
 * Plain holder for one homework post: author, time, title, content, attachments and view and reply
 * totals.
 */
package com.norneren.client.study.bean;

public class HomeWorkBean {

	public String id;

	public String classid;

	public String opername;

	public String opermobile;

	public String opertime;

	public String title;

	public String content;

	public String file;

	public String photourl;

	public String viewtotal;

	public String replytotal;

}

/*
 * One teacher feedback entry; opertime drives the adapter's date display and sort, and score picks
 * its icon.
 */
package com.norneren.client.study.bean;

public class TeacherFeedBean {

	public String id;

	public String classid;

	public String opername;

	public String opermobile;

	public String opertime;

	public String score;

	public String stuname;

	public String testname;

}

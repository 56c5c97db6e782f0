package com.norneren.client.service;

import org.json.JSONObject;

public class AlarmBean {
	
	private String clockid = "";
	private String week = "";
	private String startTime = "";
	private String clockstate ="";
	
	
	/**
	 * optString turns each missing key into an empty string. The state is read from the JSON key
	 * "clockState", with a capital S.
	 */
	public AlarmBean(JSONObject o){
		clockid = o.optString("clockid");
		week = o.optString("week");
		startTime = o.optString("startTime");
		clockstate = o.optString("clockState");
	}

	
	public String getClockid() {
		return clockid;
	}
	public void setClockid(String clockid) {
		this.clockid = clockid;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getClockstate() {
		return clockstate;
	}
	public void setClockstate(String clockstate) {
		this.clockstate = clockstate;
	}
}

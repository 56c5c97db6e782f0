package com.norneren.client.service;

import org.json.JSONObject;

/**
 * 区域内的一所学校
 */
public class SchoolBean {

	private String id;
	private String sname;

	public SchoolBean(JSONObject o) {
		id = o.optString("id");
		sname = o.optString("sname");
	}

	public SchoolBean(String id, String sname) {
		this.id = id;
		this.sname = sname;
	}

	public String getId() {
		return id;
	}

	public String getSname() {
		return sname;
	}
}

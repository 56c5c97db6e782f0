package com.norneren.client.service;

import org.json.JSONObject;

/**
 * 学校的一个班级
 */
public class ClassBean {

	private String id;
	private String cname;

	public ClassBean(JSONObject o) {
		id = o.optString("id");
		cname = o.optString("cname");
	}

	public ClassBean(String id, String cname) {
		this.id = id;
		this.cname = cname;
	}

	public String getId() {
		return id;
	}

	public String getCname() {
		return cname;
	}
}

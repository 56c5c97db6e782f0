package com.norneren.client.service;

import org.json.JSONObject;

/**
 * 足迹中的一个位置,字段与ChildBean的位置字段相同
 */
public class FootprintBean {

	private String longitude;
	private String latitude;
	private String loc;
	private String posttime;

	public FootprintBean(JSONObject o) {
		longitude = o.optString("x");
		latitude = o.optString("y");
		loc = o.optString("loc");
		posttime = o.optString("postime");
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLoc() {
		return loc;
	}

	public String getPosttime() {
		return posttime;
	}
}

/*
 * One ringtone entry, its id and name read from a JSON object, where a missing key becomes an
 * empty string through optString.
 */
package com.norneren.client.service;

import org.json.JSONObject;

public class RingBean{
	private String ringid = "";
	private String ringname = "";

	public RingBean(JSONObject o) {
		ringid = o.optString("ringid");
		ringname = o.optString("ringname");
	}

	public String getRingname() {
		return ringname;
	}

	public void setRingname(String ringname) {
		this.ringname = ringname;
	}

	public String getRingid() {
		return ringid;
	}

	public void setRingid(String ringid) {
		this.ringid = ringid;
	}
}

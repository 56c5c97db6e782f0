package com.norneren.client.service;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest {
	private JSONObject attrs = new JSONObject();
	/**
	 * Every request starts with ct="a" and oper="1". Calling put with either key overwrites that
	 * value.
	 */
	public JsonRequest() {
		try {
			attrs.put("ct", "a");
			attrs.put("oper", "1");
		} catch (JSONException e) {
			LogUtil.d("mx", e);
		}
	}

	public void put(String key, String value) {
		// Blank keys are dropped without any error.
		if (!Util.isBlank(key)) {
			try {
				attrs.put(key, value);
			} catch (JSONException e) {
				LogUtil.d("mx", e);
			}
		}
	}

	@Override
	public String toString() {
		return attrs.toString();
	}

	public JSONObject getJsonObject() {
		return attrs;
	}
}

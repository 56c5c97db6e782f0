/*
 * Data holder for one news item: an id, picture URL, title and content text, and four numbered
 * groups of t, p and d strings, 0 to 3. It is built either empty or from a JSON object, then read
 * and changed through plain getters and setters. The JSON constructor reads each field with
 * optString, which yields an empty string for a missing key, so a bean built that way holds no
 * null from a missing key. The no-arg constructor leaves t0, p0 and d0 null while every other
 * field starts as an empty string, so only those three getters can return null before a setter
 * runs.
 */
package com.norneren.client.service;

import org.json.JSONObject;

public class NewsBean{
	private String id = "";
	private String picURL = "";
	private String etitle = "";
	private String econtent = "";
	
	/**
	 * Unlike t1 to t3, no initial value, so null until set or parsed.
	 */
	private String t0;
	private String t1 = "";
	private String t2 = "";
	private String t3 = "";
	
	/**
	 * Null until set or parsed, as with t0.
	 */
	private String p0;
	private String p1 = "";
	private String p2 = "";
	private String p3 = "";
	
	/**
	 * Null until set or parsed, as with t0.
	 */
	private String d0;
	private String d1 = "";
	private String d2 = "";
	private String d3 = "";
	
	public NewsBean(){
		
	}
	
	/**
	 * Each key replaces the field's initial value, so a key missing from the JSON gives "" even
	 * for t0, p0 and d0.
	 */
	public NewsBean(JSONObject o) {
		id = o.optString("id");
		picURL = o.optString("picURL");
		etitle = o.optString("etitle");
		econtent = o.optString("econtent");
		t0 = o.optString("t0");
		p0 = o.optString("p0");
		d0 = o.optString("d0");
		t1 = o.optString("t1");
		p1 = o.optString("p1");
		d1 = o.optString("d1");
		t2 = o.optString("t2");
		p2 = o.optString("p2");
		d2 = o.optString("d2");
		t3 = o.optString("t3");
		p3 = o.optString("p3");
		d3 = o.optString("d3");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicURL() {
		return picURL;
	}

	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}

	public String getEtitle() {
		return etitle;
	}

	public void setEtitle(String etitle) {
		this.etitle = etitle;
	}

	public String getEcontent() {
		return econtent;
	}

	public void setEcontent(String econtent) {
		this.econtent = econtent;
	}

	public String getT0() {
		return t0;
	}

	public void setT0(String t0) {
		this.t0 = t0;
	}

	public String getP0() {
		return p0;
	}

	public void setP0(String p0) {
		this.p0 = p0;
	}

	public String getD0() {
		return d0;
	}

	public void setD0(String d0) {
		this.d0 = d0;
	}

	public String getT1() {
		return t1;
	}

	public void setT1(String t1) {
		this.t1 = t1;
	}

	public String getP1() {
		return p1;
	}

	public void setP1(String p1) {
		this.p1 = p1;
	}

	public String getD1() {
		return d1;
	}

	public void setD1(String d1) {
		this.d1 = d1;
	}

	public String getT2() {
		return t2;
	}

	public void setT2(String t2) {
		this.t2 = t2;
	}

	public String getP2() {
		return p2;
	}

	public void setP2(String p2) {
		this.p2 = p2;
	}

	public String getD2() {
		return d2;
	}

	public void setD2(String d2) {
		this.d2 = d2;
	}

	public String getT3() {
		return t3;
	}

	public void setT3(String t3) {
		this.t3 = t3;
	}

	public String getP3() {
		return p3;
	}

	public void setP3(String p3) {
		this.p3 = p3;
	}

	public String getD3() {
		return d3;
	}

	public void setD3(String d3) {
		this.d3 = d3;
	}
}

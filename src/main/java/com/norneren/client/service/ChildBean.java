package com.norneren.client.service;

import android.os.Bundle;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Serializable so getBundle can carry it in a Bundle. Keep serialVersionUID unchanged, or copies
 * serialized earlier will fail to deserialize.
 */
public class ChildBean implements Serializable{
	
	private static final long serialVersionUID = -2124949834842728063L;
	
	private String tid;
	private String uuid = "";
	private String nickname;
	private String tmobile;
	private String longitude;
	private String latitude;
	private String loc;
	private String loctype;
	private String postime;
	private String ttype;
	private String photourl;
	private String validdate;
	private String classid;
	private String schoolid;
	private String imei;
	
	private String battery;
	private String schooladdress;
	private String schoolx;
	private String schooly;
	private String homeaddress;
	private String homex;
	private String homey;
	private boolean currentChild = false;  //当前默认中显示的child
	private boolean refresh = false;
	private String sid;
	
	/**
	 * Leaves every String field null except uuid, which starts as an empty string.
	 */
	public ChildBean(){}
	
	/**
	 * optString turns missing keys into empty strings, so after this constructor every String
	 * field except classid and schoolid is non-null. Longitude and latitude come from keys "x" and
	 * "y", and battery comes from "electricity".
	 */
	public ChildBean(JSONObject o){
		tid = o.optString("tid");
		nickname = o.optString("nickname");
		tmobile = o.optString("tmobile");
		longitude = o.optString("x");
		latitude = o.optString("y");
		uuid = o.optString("uuid");
		loc = o.optString("loc");
		loctype = o.optString("loctype");
		postime = o.optString("postime");
		ttype = o.optString("ttype");
		photourl = o.optString("photourl");
		validdate = o.optString("validdate");
		sid = o.optString("sid");
		
		battery = o.optString("electricity");
		schooladdress = o.optString("schooladdress");
		schoolx = o.optString("schoolX");
		schooly = o.optString("schoolY");
		homeaddress = o.optString("homeaddress");
		homex = o.optString("homeX");
		homey = o.optString("homeY");
		imei=o.optString("imei");
		
		// classid is set only when the key is present, so it stays null rather than empty when
		// absent. schoolid is never read from the JSON.
		if (o.has("classid")){
			classid = o.optString("classid");
		}
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTmobile() {
		return tmobile;
	}

	public void setTmobile(String tmobile) {
		this.tmobile = tmobile;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getPostime() {
		return postime;
	}

	public void setPostime(String postime) {
		this.postime = postime;
	}

	public String getTtype() {
		return ttype;
	}

	public void setTtype(String ttype) {
		this.ttype = ttype;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getValiddate() {
		return validdate;
	}

	public void setValiddate(String validdate) {
		this.validdate = validdate;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}
	
	public String getBattery() {
		// A null battery, or the literal text "null", is shown as "100%". Any other value gets a
		// percent sign appended, so "85" becomes "85%" and an empty value becomes "%".
		return (battery==null||"null".equals(battery))?"100%":battery+"%";
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	public String getSchooladdress() {
		return schooladdress;
	}

	public void setSchooladdress(String schooladdress) {
		this.schooladdress = schooladdress;
	}

	public String getSchoolx() {
		return schoolx;
	}

	public void setSchoolx(String schoolx) {
		this.schoolx = schoolx;
	}

	public String getSchooly() {
		return schooly;
	}

	public void setSchooly(String schooly) {
		this.schooly = schooly;
	}

	public String getHomeaddress() {
		return homeaddress;
	}

	public void setHomeaddress(String homeaddress) {
		this.homeaddress = homeaddress;
	}

	public String getHomex() {
		return homex;
	}

	public void setHomex(String homex) {
		this.homex = homex;
	}

	public String getHomey() {
		return homey;
	}

	public void setHomey(String homey) {
		this.homey = homey;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public boolean isCurrentChild() {
		return currentChild;
	}

	public void setCurrentChild(boolean currentChild) {
		this.currentChild = currentChild;
	}
	

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	@Override
	public String toString() {
		// sid, currentChild and refresh are not included in this text.
		return "ChildBean [tid=" + tid + ", nickname=" + nickname
				+ ", tmobile=" + tmobile + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", loc=" + loc + ", loctype="
				+ loctype + ", postime=" + postime + ", ttype=" + ttype
				+ ", photourl=" + photourl + ", validdate=" + validdate
				+ ", classid=" + classid + ", schoolid=" + schoolid 
				+ ", imei=" + imei
				+ ", battery=" + battery + ", schooladdress=" + schooladdress
				+ ", schoolx=" + schoolx + ", schooly=" + schooly
				+ ", homeaddress=" + homeaddress + ", homex=" + homex
				+ ", homey=" + homey 
				+ ", uuid=" + uuid + "]";
	}
	
	
	/**
	 * 获取bundle
	 */
	public Bundle getBundle(){
		Bundle bd = new Bundle();
		// Readers must fetch the object with this same key, "childbean".
		bd.putSerializable("childbean", this);
		return bd;
	}

	public String getLoctype() {
		return loctype;
	}

	public void setLoctype(String loctype) {
		this.loctype = loctype;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}

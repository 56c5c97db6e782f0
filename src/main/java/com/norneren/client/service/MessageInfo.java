/*
 * Mutable record for one chat message: message, room and sender identifiers, type, body, MIME and
 * time, plus two extra strings, all held as text except the numeric id. Every setter but setId
 * returns the same object, so calls can be chained, as in new
 * MessageInfo().setMsgid(a).setBody(b).
 */
package com.norneren.client.service;

import io.rong.imlib.model.Message;

public class MessageInfo {

	private int id;
	private String msgid;
	private String mtype;
	private String roomid;
	private String fid;
	private String ftype;
	private String fnick;
	private String body;
	private String mime;
	private String mtime;
	private String ex1;
	private String ex2;

	public MessageInfo() {
	}
	
	public MessageInfo(Message packet,String inout) {
	}
	
	/**
	 * Fills every field except id, which stays 0 until setId is called.
	 */
	public MessageInfo(String msgid, String mtype, String roomid, String fid,
			String ftype, String fnick, String body, String mime,
			String mtime, String ex1, String ex2) {
		super();
		this.msgid = msgid;
		this.mtype = mtype;
		this.roomid = roomid;
		this.fid = fid;
		this.ftype = ftype;
		this.fnick = fnick;
		this.body = body;
		this.mime = mime;
		this.mtime = mtime;
		this.ex1 = ex1;
		this.ex2 = ex2;
	}

	public String getMsgid() {
		return msgid;
	}

	public MessageInfo setMsgid(String msgid) {
		this.msgid = msgid;
		return this;
	}

	public String getMtype() {
		return mtype;
	}

	public MessageInfo setMtype(String mtype) {
		this.mtype = mtype;
		return this;
	}

	public String getRoomid() {
		return roomid;
	}

	public MessageInfo setRoomid(String roomid) {
		this.roomid = roomid;
		return this;
	}

	public String getFid() {
		return fid;
	}

	public MessageInfo setFid(String fid) {
		this.fid = fid;
		return this;
	}

	public String getFtype() {
		return ftype;
	}

	public MessageInfo setFtype(String ftype) {
		this.ftype = ftype;
		return this;
	}

	public String getFnick() {
		return fnick;
	}

	public MessageInfo setFnick(String fnick) {
		this.fnick = fnick;
		return this;
	}

	public String getBody() {
		return body;
	}

	public MessageInfo setBody(String body) {
		this.body = body;
		return this;
	}

	public String getMime() {
		return mime;
	}

	public MessageInfo setMime(String mime) {
		this.mime = mime;
		return this;
	}

	public String getMtime() {
		return mtime;
	}

	public MessageInfo setMtime(String mtime) {
		this.mtime = mtime;
		return this;
	}

	public String getEx1() {
		return ex1;
	}

	public MessageInfo setEx1(String ex1) {
		this.ex1 = ex1;
		return this;
	}

	public String getEx2() {
		return ex2;
	}

	public MessageInfo setEx2(String ex2) {
		this.ex2 = ex2;
		return this;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Prints all twelve fields, id first, with null fields shown as "null".
	 */
	@Override
	public String toString() {
		return "MessageInfo [id=" + id + ", msgid=" + msgid + ", mtype="
				+ mtype + ", roomid=" + roomid + ", fid=" + fid + ", ftype="
				+ ftype + ", fnick=" + fnick + ", body=" + body + ", mime="
				+ mime + ", mtime=" + mtime + ", ex1=" + ex1 + ", ex2=" + ex2
				+ "]";
	}

    /**
     * Returns null and values shorter than 16 characters unchanged; longer values lose their first
     * five characters, so a 19-character time comes back as its last 14 characters.
     */
    public String getMtimeEx() {
        return mtime == null || mtime.length() < 16 ? mtime : mtime.substring(5);
    }
}

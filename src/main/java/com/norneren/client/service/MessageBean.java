package com.norneren.client.service;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One chat message. The meanings of inout and type are set by the callers.
 */
public class MessageBean {

	private String jid;
	private String name; 
	private String text;
	private String date;	
	private int inout;
	private int type;
	private String path; /**文件路径*/
	private String more; /**文件状态等 */
	private String roomid;
	private String messageId;
	
	
	/**
	 * Stamps date with the current time of day as HH:mm:ss in the device time zone, for example
	 * "14:05:09". No day part is kept.
	 */
	public MessageBean(String jid,String name,
			String text,int inout,int type,
			String path,String more,String roomid,String messageId) {
		this.jid = jid;
		this.name = name;
		this.text = text;
		this.inout = inout;
		this.type = type;
		this.path = path;
		this.more = more;
		this.roomid = roomid;
		this.messageId = messageId;
		
		// Keep the formatter local, because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date d = new Date();
		this.date = sdf.format(d);
	}
	
	

	/**
	 * Takes date as given. It sits between more and roomid, so this all-String argument list is
	 * easy to mix up with the nine-argument constructor.
	 */
	public MessageBean(String jid,String name,String text,
			int inout,int type,String path,
			String more,String date,String roomid,String messageId) {
		this.jid = jid;
		this.name = name;
		this.text = text;
		this.date = date;
		this.inout = inout;
		this.type = type;
		this.path = path;
		this.more = more;
		this.roomid = roomid;
		this.messageId = messageId;
	}
	

	public String getJid() {
		return jid;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getInout() {
		return inout;
	}
	public void setInout(int inout) {
		this.inout = inout;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}


	public void setPath(String path) {
		this.path = path;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}


	public String getMessageId() {
		return messageId;
	}



	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}



	@Override
	public String toString() {
		return "MessageBean [jid=" + jid + ", name=" + name + ", text=" + text
				+ ", date=" + date + ", inout=" + inout + ", type=" + type
				+ ", path=" + path + ", more=" + more + ", roomid=" + roomid
				+ ", messageId=" + messageId + "]";
	}
	
}

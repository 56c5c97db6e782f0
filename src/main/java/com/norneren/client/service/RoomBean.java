package com.norneren.client.service;

/**
 * 聊天群组,id、name、desc存在rooms表中
 */
public class RoomBean {

	private String id;
	private String name;
	private String desc;
	private String photourl;
	private String grouptype;
	/**
	 * 最后一条消息的时间,用于排序
	 */
	private String lasttime = "";
	private int lastMessageId;

	public RoomBean() {
	}

	public RoomBean(String id, String name, String desc) {
		this.id = id;
		this.name = name;
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(String grouptype) {
		this.grouptype = grouptype;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public void setLastMessageId(int lastMessageId) {
		this.lastMessageId = lastMessageId;
	}

	@Override
	public String toString() {
		return "RoomBean [id=" + id + ", name=" + name + ", desc=" + desc + ", photourl=" + photourl
				+ ", grouptype=" + grouptype + ", lasttime=" + lasttime + ", lastMessageId=" + lastMessageId + "]";
	}
}

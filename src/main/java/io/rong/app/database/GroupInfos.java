package io.rong.app.database;

/**
 * A row of GroupDao. status "2" marks a group the user created.
 */
public class GroupInfos {

	private String groupid;
	private String groupname;
	private String type;
	private String portrait;
	private String myUserid;
	private String status;

	public GroupInfos(String groupid, String groupname, String type, String portrait, String myUserid) {
		this.groupid = groupid;
		this.groupname = groupname;
		this.type = type;
		this.portrait = portrait;
		this.myUserid = myUserid;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getType() {
		return type;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getMyUserid() {
		return myUserid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

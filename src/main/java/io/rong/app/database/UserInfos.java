package io.rong.app.database;

/**
 * A row of FriendInfoDao. status "1" is a friend, "0" a stranger or a request still pending, "2"
 * a refused request.
 */
public class UserInfos {

	private String userid;
	private String username;
	private String portrait;
	private String status;
	private String myUserid;
	private String time;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMyUserid() {
		return myUserid;
	}

	public void setMyUserid(String myUserid) {
		this.myUserid = myUserid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "UserInfos [userid=" + userid + ", username=" + username + ", portrait=" + portrait
				+ ", status=" + status + ", myUserid=" + myUserid + ", time=" + time + "]";
	}
}

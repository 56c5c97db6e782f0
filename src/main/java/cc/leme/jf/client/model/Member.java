package cc.leme.jf.client.model;

/**
 * A member of a chat room.
 */
public class Member {
	private String userName;
	private String mobile;
	private String ctype;
	private String status;
	private String jid;

	public Member(String userName, String mobile, String ctype, String status) {
		this.userName = userName;
		this.mobile = mobile;
		this.ctype = ctype;
		this.status = status;
	}

	/** The chat address: mobile@server/resource. */
	public void setJid(String jid) {
		this.jid = jid;
	}
}

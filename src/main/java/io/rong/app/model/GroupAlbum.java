package io.rong.app.model;

import java.io.Serializable;

/**
 * A photo album of a group; travels between the album screens as the "GroupAlbum" extra.
 */
public class GroupAlbum implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String groupid;
	private String albumname;
	private String albumdesc;
	private String opertime;
	private String photonum;
	private String photourl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getAlbumname() {
		return albumname;
	}

	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}

	public String getAlbumdesc() {
		return albumdesc;
	}

	public void setAlbumdesc(String albumdesc) {
		this.albumdesc = albumdesc;
	}

	public void setOpertime(String opertime) {
		this.opertime = opertime;
	}

	public void setPhotonum(String photonum) {
		this.photonum = photonum;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}
}

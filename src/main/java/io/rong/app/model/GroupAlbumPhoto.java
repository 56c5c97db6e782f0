package io.rong.app.model;

/**
 * A photo of a group album.
 */
public class GroupAlbumPhoto {

	private String id;
	private String photourl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}
}

package cc.leme.jf.client.photosticker.model;

/**
 * Posted on the default EventBus when the picture editor has saved a picture.
 */
public class FeedItem {
	private final String imgPath;

	public FeedItem(String imgPath) {
		this.imgPath = imgPath;
	}

	/** The saved picture file. */
	public String getImgPath() {
		return imgPath;
	}
}

package cc.leme.jf.client.photo.util;

import android.graphics.Bitmap;

/**
 * One picture of the current selection.
 */
public class ImageItem {
	public String imagePath;
	/** "0": a local file; "1": imagePath is the URL of a picture already on the server. */
	public String pathType = "0";
	private Bitmap bitmap;
	private String bitmapPath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/** A reduced copy of the local picture, decoded on first use. */
	public Bitmap getBitmap() {
		if (bitmap == null || imagePath == null || !imagePath.equals(bitmapPath)) {
			bitmapPath = imagePath;
			bitmap = imagePath == null ? null : FileUtils.getSmallBitmap(imagePath);
		}
		return bitmap;
	}
}

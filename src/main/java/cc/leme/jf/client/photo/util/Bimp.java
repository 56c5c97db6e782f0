package cc.leme.jf.client.photo.util;

import java.util.ArrayList;

/**
 * The pictures chosen for the post being written, shared by the album screens and the publishing
 * screens.
 */
public class Bimp {
	/** How many of the chosen pictures a publishing screen has already loaded into its grid. */
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmapList = new ArrayList<ImageItem>();
}

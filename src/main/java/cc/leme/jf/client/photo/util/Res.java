package cc.leme.jf.client.photo.util;

import android.content.Context;

/**
 * Called by each screen that opens the album before it does so: keeps the application context for
 * the album flow and makes sure the picture folder exists.
 */
public class Res {
	public static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
		FileUtils.makeDir();
	}
}

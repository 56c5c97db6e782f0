package com.solmeLia.lib.tools;

import android.content.Context;

/**
 * Strings kept in SharedPreferences, one preference file per name.
 */
public class SaveDataBase {

	/**
	 * Returns the string stored under key in the preference file name, or null when none was
	 * saved.
	 */
	public static String getSaveDate(Context context, String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
	}
}

/*
 * Stores and reads string settings by key in the private shared-preferences file "dbparam";
 * saveParam writes synchronously with commit, and getParam returns def when the key was never
 * saved.
 */
package com.norneren.client.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 管理配置文件信息
 * 
 */
public class DBparam {
	public static void saveParam(Context con, String fieldname, String value) {
		SharedPreferences sp = con.getSharedPreferences("dbparam",
				Context.MODE_PRIVATE);
		sp.edit().putString(fieldname, value).commit();
	}

	public static String getParam(Context con, String fieldname, String def) {
		SharedPreferences sp = con.getSharedPreferences("dbparam",
				Context.MODE_PRIVATE);
		String log = sp.getString(fieldname,def);
		return log;
	}
	
}

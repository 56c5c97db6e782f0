/*
 * Caches the user name, password and access token in static fields, read once from shared
 * preferences when init runs. Setters update the cached field and then call Util.saveProperty with
 * the same key that load reads.
 */
package com.norneren.client.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
	private static Context context;
	private static SharedPreferences sp;
	
	private static String userName;
	private static String password;
	private static String sinaAccessToken;
	
	
	/**
	 * Must run before any getter, because until load runs the three fields and getContext return
	 * null.
	 */
	public static void init(Context context) {
		Settings.context = context;
		sp = context.getSharedPreferences("com.norneren.client.globalproperty", 0);
		load();
	}
	
	private static void load() {
		// Absent keys load as empty strings, not null.
		userName = sp.getString("userName", "");
		password = sp.getString("password", "");
		sinaAccessToken = sp.getString("sinaAccessToken", "");
	}

	public static Context getContext() {
		return context;
	}
	public static String getUserName() {
		return userName;
	}
	public static void setUserName(String userName) {
		Settings.userName = userName;
		Util.saveProperty("userName", userName);
	}
	public static String getPassword() {
		return password;
	}
	public static void setPassword(String password) {
		Settings.password = password;
		Util.saveProperty("password", password);
	}
	public static String getSinaAccessToken() {
		return sinaAccessToken;
	}
	
	public static void setSinaAccessToken(String sinaAccessToken) {
		Settings.sinaAccessToken = sinaAccessToken;
		Util.saveProperty("sinaAccessToken", sinaAccessToken);
	}
	
}

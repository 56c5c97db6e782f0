/*
 * Stores the last login's cid and a per-cid login string in shared preferences, keyed by
 * "LAST_LOGIN_CID" and that key plus the cid, and reads both back with "" as the default.
 */
package com.norneren.client.im.handle;

import com.norneren.client.ui.LemiApp;

public class LoginCache {

	public LoginCache() {

	}

	public void saveLogin(String cid, String content) {
		LemiApp.getInstance().setSharedPreferencesValues("LAST_LOGIN_CID", cid);
		// The per-cid key is the plain concatenation, so cid "42" stores its content under
		// "LAST_LOGIN_CID42" and each cid keeps its own entry.
		LemiApp.getInstance().setSharedPreferencesValues("LAST_LOGIN_CID"+cid, content);
	}
	public String loadLastLoginCid(){
		return LemiApp.getInstance().getSharedPreferencesValues("LAST_LOGIN_CID", "");
	}

	public String loadLastLogin(String cid) {
		return LemiApp.getInstance().getSharedPreferencesValues("LAST_LOGIN_CID"+cid, "");
	}
}

/*
 * A plain stand-in for the Rong IM SDK: a user as the app tells the IM client about it.
 */
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
	private final String userId;
	private final String name;

	// the stand-in shows no portraits, so the portrait is not kept
	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}
}

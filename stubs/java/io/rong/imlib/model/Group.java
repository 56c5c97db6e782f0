/*
 * A plain stand-in for the Rong IM SDK: a group as the app tells the IM client about it.
 */
package io.rong.imlib.model;

import android.net.Uri;

public class Group {
	private final String id;
	private final String name;

	// the stand-in shows no portraits, so the portrait is not kept
	public Group(String id, String name, Uri portraitUri) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

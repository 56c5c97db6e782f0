package io.rong.app;

import java.util.HashMap;

import android.content.Context;

import io.rong.imlib.model.Group;

/**
 * The app's shared IM state: the groups of the logged-in user, keyed by group id, as loaded at
 * login.
 */
public class DemoContext {

	private static DemoContext mDemoContext;
	private HashMap<String, Group> groupMap;

	public static void init(Context context) {
		mDemoContext = new DemoContext();
	}

	public static DemoContext getInstance() {
		return mDemoContext;
	}

	public void setGroupMap(HashMap<String, Group> groupMap) {
		this.groupMap = groupMap;
	}

	public HashMap<String, Group> getGroupMap() {
		return groupMap;
	}
}

/*
 * A plain stand-in for the Baidu panorama SDK's engine: there is nothing to start and no key to
 * check, so init succeeds and reports nothing to the listener.
 */
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}

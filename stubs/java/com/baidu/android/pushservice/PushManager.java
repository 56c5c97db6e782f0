/*
 * A plain stand-in for the Baidu push SDK: there is no push service and no binding, so no tags
 * are listed.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void listTags(Context context) {
	}
}

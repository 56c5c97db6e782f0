// A plain stand-in for ShareSDK (sign-in and sharing service): no service is reached. Sign-in
// answers from the system properties described in Platform; a share completes sending nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
		// nothing to set up: the stand-in holds no keys and opens no connection
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}

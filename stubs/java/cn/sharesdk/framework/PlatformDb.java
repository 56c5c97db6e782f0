// A plain stand-in for ShareSDK: what a platform holds of its signed-in user.
package cn.sharesdk.framework;

public class PlatformDb {

	String userId;

	public String getUserId() {
		return userId;
	}
}

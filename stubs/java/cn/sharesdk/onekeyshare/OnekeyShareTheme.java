// A plain stand-in for ShareSDK's share sheet: its look.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}

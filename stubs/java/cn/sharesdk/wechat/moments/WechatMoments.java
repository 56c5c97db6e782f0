// A plain stand-in for ShareSDK: the name of the WechatMoments platform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}

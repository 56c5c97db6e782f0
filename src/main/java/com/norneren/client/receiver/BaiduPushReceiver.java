package com.norneren.client.receiver;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.LogUtil;

/**
 * 百度推送的回调。绑定成功后记下channelId和userId,sucPushBind为true。
 */
public class BaiduPushReceiver extends PushMessageReceiver {

	private static final String TAG = BaiduPushReceiver.class.getSimpleName();

	/**
	 * 推送服务是否已绑定成功
	 */
	public static boolean sucPushBind = false;

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		LogUtil.d(TAG, "onBind errorCode=" + errorCode + " userId=" + userId + " channelId=" + channelId);
		if (errorCode == 0) {
			sucPushBind = true;
			LemiApp.getInstance().setChannelId(channelId);
			LemiApp.getInstance().setPushUserId(userId);
		}
	}
}

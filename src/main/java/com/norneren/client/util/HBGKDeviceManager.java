package com.norneren.client.util;

import com.hanbang.netsdk.BaseNetControl.NetDataCallback;
import com.hanbang.netsdk.HBNetCtrl;
import com.hanbang.netsdk.NetParamDef.PTZAction;

/**
 * 汉邦摄像头的连接:通过VVEye中转登录设备,预览、云台控制和语音对讲。
 * 返回0表示成功,-1表示失败。
 */
public class HBGKDeviceManager {

	private static final String TAG = "HBGKDeviceManager";

	private HBNetCtrl hbNetCtrl = new HBNetCtrl();

	private boolean login = false;

	public int loginVveye(String userName, String password, String vnIp, int vnPort) {
		login = hbNetCtrl.loginVveye(vnIp, vnPort, userName, password);
		LogUtil.d(TAG, "login " + vnIp + ":" + vnPort + " " + login);
		return login ? 0 : -1;
	}

	public int startPreview(int channel, int streamType, NetDataCallback callback) {
		if (!login) {
			return -1;
		}
		return hbNetCtrl.startRealPlay(channel, streamType, callback) ? 0 : -1;
	}

	public void stopPreview(int channel) {
		hbNetCtrl.stopRealPlay(channel);
	}

	public HBNetCtrl getHBNetCtrl() {
		return hbNetCtrl;
	}

	public void stopTalkback() {
		hbNetCtrl.stopVoiceTalkback();
	}

	public void controlPtz(int channel, PTZAction action) {
		hbNetCtrl.ptzControl(channel, action);
	}

	public void sendVoiceData(byte[] data) {
		hbNetCtrl.sendVoiceData(data);
	}

	public void logout() {
		if (login) {
			hbNetCtrl.logout();
			login = false;
		}
	}
}

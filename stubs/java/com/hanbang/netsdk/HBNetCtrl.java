// A plain stand-in for Hanbang's network SDK (com.hanbang.netsdk): no device answers, so a login
// and every request to a device fail.
package com.hanbang.netsdk;

public class HBNetCtrl extends BaseNetControl {

	public boolean loginVveye(String vnIp, int vnPort, String userName, String password) {
		return false;
	}

	public void logout() {
	}

	public boolean startRealPlay(int channel, int streamType, NetDataCallback callback) {
		return false;
	}

	public void stopRealPlay(int channel) {
	}

	public void ptzControl(int channel, NetParamDef.PTZAction action) {
	}

	public boolean setVoiceEncodeType(byte type) {
		return false;
	}

	public boolean startVioceTalkback(NetDataCallback callback) {
		return false;
	}

	public void sendVoiceData(byte[] data) {
	}

	public void stopVoiceTalkback() {
	}
}

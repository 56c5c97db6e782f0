// A plain stand-in for Hanbang's device lookup SDK (com.hanbang.ydtsdk): no device answers, so a
// lookup fails with an error code.
package com.hanbang.ydtsdk;

public class YdtNetSDK {

	private static final int ERR_NO_DEVICE = -1;

	public static YdtDeviceInfo getSpecifiedDeviceWithoutLogin(String deviceSerial) {
		YdtDeviceInfo info = new YdtDeviceInfo();
		info.nErrorCode = ERR_NO_DEVICE;
		return info;
	}
}

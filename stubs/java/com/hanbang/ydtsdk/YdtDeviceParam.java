// A plain stand-in for Hanbang's device lookup SDK (com.hanbang.ydtsdk): a device that was found.
package com.hanbang.ydtsdk;

public class YdtDeviceParam {

	/**
	 * "VV" when the device is reached through the relay at devVNIp:devVNPort.
	 */
	public String devNetType;
	public String devVNIp;
	public int devVNPort;
}

// A plain stand-in for Hanbang's device lookup SDK (com.hanbang.ydtsdk): the result of a lookup.
package com.hanbang.ydtsdk;

import java.util.List;

public class YdtDeviceInfo {

	/**
	 * 0 when the lookup succeeded.
	 */
	public int nErrorCode;
	public List<YdtDeviceParam> deviceList;
}

/*
 * A plain stand-in for the Baidu panorama SDK: receives the outcome of the key check.
 */
package com.baidu.lbsapi;

public interface MKGeneralListener {
	void onGetPermissionState(int error);
}

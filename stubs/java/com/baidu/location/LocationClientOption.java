/*
 * A plain stand-in for the Baidu location SDK: the options of a LocationClient. Only the scan span
 * and the address flag change what the stand-in reports.
 */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;
	boolean isNeedAddress;

	public LocationClientOption() {
	}

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int millis) {
		scanSpan = millis;
	}

	public void setIsNeedAddress(boolean need) {
		isNeedAddress = need;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public enum LocationMode {
		Hight_Accuracy
	}
}

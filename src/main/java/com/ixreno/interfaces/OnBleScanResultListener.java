package com.ixreno.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描结果回调
 */
public interface OnBleScanResultListener {
	void onScanResult(BluetoothDevice device, int rssi);

	void onScanErrorInfo(String msg);
}

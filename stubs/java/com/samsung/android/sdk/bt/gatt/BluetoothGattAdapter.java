/*
 * A plain stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt): the devices that
 * carry it are not at hand and no registry serves it. It never hands out a GATT proxy, so the
 * app takes its Android BLE path (AndroidBleController).
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BluetoothGattAdapter {
	public static final int GATT = 7;

	/**
	 * The profile is not available here: no proxy is delivered to the listener.
	 */
	public static boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
		return false;
	}

	public static void closeProfileProxy(int profile, BluetoothProfile proxy) {
	}
}

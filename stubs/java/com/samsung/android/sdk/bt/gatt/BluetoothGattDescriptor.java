/*
 * A plain stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt).
 */
package com.samsung.android.sdk.bt.gatt;

public abstract class BluetoothGattDescriptor {
	public static final byte[] ENABLE_NOTIFICATION_VALUE = { 0x01, 0x00 };
	public static final byte[] DISABLE_NOTIFICATION_VALUE = { 0x00, 0x00 };

	public abstract boolean setValue(byte[] value);
}

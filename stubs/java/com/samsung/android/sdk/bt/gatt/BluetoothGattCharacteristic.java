/*
 * A plain stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt).
 */
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

public abstract class BluetoothGattCharacteristic {
	public abstract byte[] getValue();

	public abstract boolean setValue(byte[] value);

	public abstract BluetoothGattDescriptor getDescriptor(UUID uuid);
}

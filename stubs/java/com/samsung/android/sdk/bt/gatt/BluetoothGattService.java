/*
 * A plain stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt).
 */
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

public abstract class BluetoothGattService {
	public abstract BluetoothGattCharacteristic getCharacteristic(UUID uuid);
}

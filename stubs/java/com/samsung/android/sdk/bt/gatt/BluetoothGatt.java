/*
 * A plain stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt). No instance is ever
 * made: BluetoothGattAdapter hands out no proxy.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public abstract class BluetoothGatt implements android.bluetooth.BluetoothProfile {
	public abstract boolean registerApp(BluetoothGattCallback callback);

	public abstract void unregisterApp();

	public abstract boolean startScan();

	public abstract void stopScan();

	public abstract boolean connect(BluetoothDevice device, boolean autoConnect);

	public abstract void cancelConnection(BluetoothDevice device);

	public abstract boolean removeBond(BluetoothDevice device);

	public abstract boolean discoverServices(BluetoothDevice device);

	public abstract BluetoothGattService getService(BluetoothDevice device, UUID serviceUuid);

	public abstract boolean readCharacteristic(BluetoothGattCharacteristic characteristic);

	public abstract boolean writeCharacteristic(BluetoothGattCharacteristic characteristic);

	public abstract boolean writeDescriptor(BluetoothGattDescriptor descriptor);

	public abstract boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable);

	public abstract boolean isBLEDevice(BluetoothDevice device);
}

package com.ixreno.base;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.solmeLia.lib.bluetooth.YHService;

import java.util.LinkedList;

/**
 * One GATT link to a band over the Android BLE API. Commands go to YHService.YH_SEND_UUID and the
 * band answers by notification on YHService.YH_RECEIVE_UUID, in the service YHService.YH_SERVICE.
 * GATT takes one request at a time, so commands wait in a queue until the previous write is
 * confirmed. What comes back is handed to the subclass.
 */
@SuppressLint("MissingPermission")
public abstract class BleController {
	private static final String TAG = "BleController";

	private Context mContext;
	private BluetoothAdapter mBtAdapter;
	private BluetoothGatt mGatt = null;
	private BluetoothGattCharacteristic mSendCharac = null;
	private LinkedList<byte[]> mQueue = new LinkedList<byte[]>();
	private boolean isWriting = false;
	private boolean isScaning = false;

	public BleController(Context context, BluetoothAdapter adapter) {
		mContext = context;
		mBtAdapter = adapter;
	}

	/** 扫描到设备 */
	protected abstract void onDeviceFound(BluetoothDevice device, int rssi);

	/** 通知已打开，可以发送命令 */
	protected abstract void onReady(BluetoothDevice device);

	/** 连接断开或失败 */
	protected abstract void onLost(BluetoothDevice device);

	/** 收到手环的一帧数据 */
	protected abstract void onReceive(byte[] value);

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			onDeviceFound(device, rssi);
		}
	};

	/**
	 * 开启或停止扫描，返回false表示扫描没有开启
	 */
	public boolean scan(boolean enable) {
		if (enable && !isScaning) {
			isScaning = mBtAdapter.startLeScan(mLeScanCallback);
			return isScaning;
		} else if (!enable && isScaning) {
			mBtAdapter.stopLeScan(mLeScanCallback);
			isScaning = false;
		}
		return true;
	}

	/**
	 * 连接设备，之前的连接先关闭
	 */
	public synchronized void connect(BluetoothDevice device, boolean autoConnect) {
		close();
		mGatt = device.connectGatt(mContext, autoConnect, mGattCallback);
	}

	/**
	 * 断开连接
	 */
	public void disconnect(BluetoothDevice device) {
		synchronized (this) {
			if (mGatt == null) {
				return;
			}
			close();
		}
		onLost(device);
	}

	/**
	 * 发送一条命令
	 */
	public synchronized void execute(byte[] value) {
		mQueue.add(value);
		writeNext();
	}

	private void close() {
		if (mGatt != null) {
			// let go first: a stack may report the disconnect before disconnect() returns
			BluetoothGatt gatt = mGatt;
			mGatt = null;
			gatt.disconnect();
			gatt.close();
		}
		mSendCharac = null;
		mQueue.clear();
		isWriting = false;
	}

	private void writeNext() {
		if (isWriting || mSendCharac == null || mQueue.isEmpty()) {
			return;
		}
		mSendCharac.setValue(mQueue.removeFirst());
		// set before the write: a stack may confirm it (onCharacteristicWrite) before the call returns
		isWriting = true;
		if (!mGatt.writeCharacteristic(mSendCharac)) {
			isWriting = false;
			Log.e(TAG, "write failed");
		}
	}

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				synchronized (BleController.this) {
					if (gatt != mGatt) {
						return;
					}
					close();
				}
				onLost(gatt.getDevice());
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(YHService.YH_SERVICE);
			if (status != BluetoothGatt.GATT_SUCCESS || service == null
					|| service.getCharacteristic(YHService.YH_SEND_UUID) == null
					|| service.getCharacteristic(YHService.YH_RECEIVE_UUID) == null) {
				Log.e(TAG, "service not found!");
				disconnect(gatt.getDevice());
				return;
			}
			BluetoothGattCharacteristic receive = service.getCharacteristic(YHService.YH_RECEIVE_UUID);
			gatt.setCharacteristicNotification(receive, true);
			BluetoothGattDescriptor clientConfig = receive.getDescriptor(YHService.CCC);
			synchronized (BleController.this) {
				mSendCharac = service.getCharacteristic(YHService.YH_SEND_UUID);
				if (clientConfig != null) {
					// 通知打开之后(onDescriptorWrite)才发送命令
					clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					isWriting = true;
					if (!gatt.writeDescriptor(clientConfig)) {
						isWriting = false;
					}
				}
			}
			if (clientConfig == null) {
				ready(gatt);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			synchronized (BleController.this) {
				isWriting = false;
			}
			ready(gatt);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			synchronized (BleController.this) {
				isWriting = false;
				writeNext();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			onReceive(characteristic.getValue());
		}
	};

	private void ready(BluetoothGatt gatt) {
		onReady(gatt.getDevice());
		synchronized (this) {
			writeNext();
		}
	}
}

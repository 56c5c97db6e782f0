package com.ixreno.base;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * 蓝牙服务：持有与手环的连接。扫描结果、连接状态和手环返回的数据经ServiceManager交给BleTool的回调。
 */
public class BLEService extends Service {
	static final String TAG = "BLEService";

	/** 没有蓝牙适配器时为null */
	public BleController mBleController;

	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Log.e(TAG, "BluetoothAdapter is null.");
			return;
		}
		mBleController = new BleController(this, adapter) {

			@Override
			public boolean scan(boolean enable) {
				boolean started = super.scan(enable);
				if (!started && ServiceManager.getInstance().scanResult != null) {
					ServiceManager.getInstance().scanResult.onScanErrorInfo("扫描失败，蓝牙未开启!");
				}
				return started;
			}

			@Override
			protected void onDeviceFound(BluetoothDevice device, int rssi) {
				if (ServiceManager.getInstance().scanResult != null) {
					ServiceManager.getInstance().scanResult.onScanResult(device, rssi);
				}
			}

			@Override
			protected void onReady(BluetoothDevice device) {
				ServiceManager.mDevice = device;
				ServiceManager.isBluetoothConnection = true;
				if (ServiceManager.getInstance().listener != null) {
					ServiceManager.getInstance().listener.returnBleDeviceConnectStateChange(device, 1);
				}
			}

			@Override
			protected void onLost(BluetoothDevice device) {
				ServiceManager.mDevice = null;
				ServiceManager.isBluetoothConnection = false;
				if (ServiceManager.getInstance().listener != null) {
					ServiceManager.getInstance().listener.returnBleDeviceConnectStateChange(device, 0);
				}
			}

			@Override
			protected void onReceive(byte[] value) {
				ResolveData.DecodeRecvData(value);
			}
		};
	}

	public class LocalBinder extends Binder {
		public BLEService getService() {
			return BLEService.this;
		}
	}
}

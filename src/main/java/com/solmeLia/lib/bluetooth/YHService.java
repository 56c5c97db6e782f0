/*
 * Runs as an Android bound service that picks a BLE controller implementation when it is created
 * and hands its own instance to in-process clients. onCreate gets the default Bluetooth adapter.
 * It then creates SamsungBleController on API 17 if the Samsung GATT class loads, or
 * AndroidBleController on API 18 and later if the device reports BLE support. Clients bind, call
 * LocalBinder.getService() and register Handlers through the setters. Those handlers and
 * mBluetoothGatt are static, so every instance shares them. Apart from TAG, the constants are not
 * read within this class.
 */
package com.solmeLia.lib.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.sdk.bt.gatt.BluetoothGatt;

import java.util.UUID;

public class YHService extends Service {
	public int mStatus;
    public boolean isNoti = false;
    public boolean isScaning = false;
	static final String TAG = "YHService";
	
	public static final int LIMITED_AND_GENERAL_DISC_MASK = 3;
	public static final int ADV_DATA_FLAG = 0x01;

	public static final int HRP_CONNECT_MSG = 1;
	public static final int HRP_DISCONNECT_MSG = 2;
	public static final int HRP_READY_MSG = 3;
	public static final int HRP_VALUE_MSG = 4;
	public static final int GATT_DEVICE_FOUND_MSG = 5;
	public static final int YH_SHOW_GOALD = 6;
	public static final int YH_SET_GET_GOALD = 7;
	public static final int YH_USER_INFO = 8;
	public static final int YH_SET_USER_INFO = 9;
	public static final int YH_SET_TIME = 10;
	public static final int YH_SET_DEVICE_ID = 11;
	public static final int YH_SET_TARGET = 12;
	public static final int YH_SET_DEVICE_FATIGUE = 13;
	public static final int YH_SET_DEVICE_CLOCK = 14;
	public static final int YH_SET_DEVICE_FACTORY = 15;
	public static final int YH_SET_CLEAR_DATA = 16;
	public static final int YH_SET_CLEAR_DATA2 = 17;
	public static final int YH_SET_ONE = 18;
	public static final int YH_SET_TWO = 19;
	public static final int YH_SET_THREE = 20;
	public static final int YH_SET_FOUR = 21;
	public static final int YH_SET_FIVE = 22;
	public static final int YH_SET_SEX = 23;
	public static final int YH_SET_SEVEN = 24;
	public static final int YH_JIBU = 25;
	public static final int STOP_JIBU = 26;
	public static final int YH_GET_USER_INFO = 27;
	public static final int YH_SET_WC = 28;
	public static final int YH_SET_ZERO = 29;
	public static final int YH_LIANJIANCH = 30;
	public static final int YH_SET_FAIL = 31;
	public static final int YH_SET_WC1 = 32;
	public static final int YH_SET_Refesh = 33;
	public static final int ACTIVITY_INFORMATIONSLEPT_INFORMATION = 34;
	public static final int setct = 35;
	public static final int setcf = 36;
	public static final int STOP_JIBUfalse = 260;
	public static final int YH_JIBUfalse = 250;
	
	public static final String YH_GET_USER_INFO_VALUES = "GET_USER_INFO";
	
	public static final String YH_STEPS = "HOME_STEPS";
	public static final String YH_CALORIS = "HOME_CALORIS";
	public static final String YH_DISTANCE = "HOME_DISTANCE";
	/**
	 * YH_VALUES and YH_TIMES hold the same key, so either name reads the same extra.
	 */
	public static final String YH_VALUES = "HOME_TIMES";
	public static final String YH_GOALD_VALUES = "HOME_GOALD";
	public static final String YH_TIMES = "HOME_TIMES";
	
	public static final String YH_SET_GOALD_VALUES = "YH_SETTING_GOALD";
	
	public static final String YH_SET_CLOCK = "SET_CLOCK";
	public static final String YH_SET_FATIGUE = "SET_FATIGUE";
	public static final String YH_SET_TIMES = "SET_TIME";
	public static final String YH_SET_USER_INFO_VALUES = "SET_USER_INFO";
	public static final String YH_SET_DEVICE = "SET_DEVICE";
	public static final String YH_SET_GET_GOALD_VALUES = "SETTING_GOALD";
	
	public static final String YH_SET_CLEAR = "SET_CLEAR_DATA";
	public static final String YH_SET_CLEAR2 = "SET_CLEAR_DATA_TWO";
	
	public static final String YH_SET_FACTORY = "SET_FACTORY";
	
	public static final int DEVICE_SOURCE_SCAN = 0;
	public static final String EXTRA_SOURCE = "SOURCE";
	public static final String EXTRA_RSSI = "RSSI";
	public static final String EXTRA_NO_FOUND = "NO_FOUND";
	
	/**
	 * Being static, this one reference is shared by all instances, and this class never assigns
	 * it.
	 */
	public static BluetoothGatt mBluetoothGatt = null;
	 private BluetoothAdapter mBtAdapter = null;
	 
	/**
	 * Static handlers set through the instance setters below. Each new registration replaces the
	 * previous handler for every instance.
	 */
	public static Handler mActivityHandler = null;
	public static Handler mDeviceListHandler = null;
	public static int clockactivity=0;

	/**
	 * CCC is the standard Client Characteristic Configuration descriptor (0x2902), DIS_UUID is the
	 * Device Information Service (0x180A), and FIRMWARE_REVISON_UUID is its Firmware Revision
	 * String characteristic (0x2A26).
	 */
	final public static UUID CCC = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
		public final static UUID DIS_UUID = UUID
				.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	public static final UUID FIRMWARE_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	/**
	 * These use the Bluetooth base UUID with the 16-bit values 0x1950, 0x2A00, 0x2A6C and 0x2A6D,
	 * and fromString accepts the mixed hex case.
	 */
	public static final UUID YH_SERVICE = UUID.fromString("00001950-0000-1000-8000-00805f9b34fb");
	public static final UUID YH_SEND_UUID = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
	public static final UUID YH_USERC_UUID = UUID.fromString("00002A6C-0000-1000-8000-00805f9b34fb");
	public static final UUID YH_RECEIVE_UUID = UUID.fromString("00002A6D-0000-1000-8000-00805f9b34fb");
	
	
	/**
	 * Stays null when there is no adapter, when the API level is below 17, when the Samsung class
	 * fails to load on 17, or when BLE is not reported on 18 and later. Code using it must check
	 * for null.
	 */
	public BleController mBleController;

	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns the same LocalBinder for every bind, so clients in this process reach this
		// instance directly.
		return binder;
	}
	
	
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate() called");
		// Returning early on a device without Bluetooth skips controller creation entirely.
		if (mBtAdapter == null) {
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();				
			if (mBtAdapter == null) {
				return;
			}
		}
		
		// API 17 has no platform BLE API, so the Samsung GATT class is probed first. If it is
		// missing, Class.forName throws, the catch logs the exception, and no controller is
		// created.
		if (Build.VERSION.SDK_INT == 17) {
			try {
				Class.forName("com.samsung.android.sdk.bt.gatt.BluetoothGatt");
				mBleController = new SamsungBleController(this);
			} catch (Exception e) {
				Log.e("=====", "   "+e);
				
			}
		} else if (Build.VERSION.SDK_INT >= 18) {
			// API 18 brought the platform GATT API, but the hardware must also declare
			// FEATURE_BLUETOOTH_LE.
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				mBleController = new AndroidBleController(this);
			} else {
				Log.e("=====", "BLE is not supported");
			}
		}
		

	}

	public void setActivityHandler(Handler mHandler) {
		Log.d(TAG, "Activity Handler set");
		mActivityHandler = mHandler;
	}
	public void setDeviceListHandler(Handler mHandler) {
		Log.d(TAG, "Device List Handler set");
		mDeviceListHandler = mHandler;
	}
	
	/**
	 * Created with the instance, so it exists before onBind can be called.
	 */
	private final IBinder binder = new LocalBinder();
	
	public class LocalBinder extends Binder {
		/**
		 * This works only for clients in the same process, since the binder returns the service
		 * object itself.
		 */
		public YHService getService() {
			return YHService.this;
		}
	}
}

/*
 * Reacts to SMS and phone-call broadcasts by switching Bluetooth on, connecting to the saved
 * pedometer if needed and writing a command to it. onReceive reloads the saved address from the
 * code preferences on every broadcast. For an SMS it calls enableAndConnect(1) directly; for other
 * actions it registers a call-state listener, which passes 2 for ringing and 3 for idle or
 * off-hook. connectSavedDevice records the connection state in YHApplication and writes command
 * 68, 69 or 70 through the YHService's BleController. connectPomtor and mHandler1 form a separate
 * scan path that connects when a scanned device matches the saved address.
 */
package com.solmeLia.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solmeLia.lib.classes.PedoMeter;
import com.solmeLia.lib.tools.CustomProgressDialog;
import com.solmeLia.lib.tools.SystemData;
import com.solmeLia.lib.tools.YHApplication;
import com.solmeLia.lib.tools.YHBroadcastReceiver;
import com.solmeLia.lib.tools.YHHandler;

import java.util.Timer;

public class PhoneReceiver extends BroadcastReceiver {
	private static final String TAG = "HomePageActivity";
	private Timer mTimer;
	/****** bluetooth **********/
	private static BluetoothDevice mDevice = null;
	
	private BluetoothAdapter mBtAdapter = null;
	public YHService mService = null;
	
	/**
	 * Stored in YHApplication.mState whenever a connection attempt to the saved device is made.
	 */
	private static final int STATE_READY = 10;
	
	private boolean isStart;
	public static RelativeLayout layout;
	public static Timer timer;
	public static CustomProgressDialog progressDialog;
	public static Button searchBt;
	private Button settingBtn;
	private Button syncBt;
	private Button startBtn;
	private SharedPreferences time;
	private String action = "com.yhpedometer.lib.bluetooth.yhservice";
	private YHBroadcastReceiver deviceStateListener;
	PedoMeter mPedometer;

	private YHHandler mHandler;

	/**
	 * Saved device address as read from preferences. mHandler1 compares it without colons and
	 * connectSavedDevice rebuilds it with colons. It is static, so every receiver instance sees
	 * the value loaded by the latest onReceive.
	 */
	static String savedDeviceAddress;

	/**
	 * Publishes the bound YHService both in mService and in YHApplication, where
	 * connectSavedDevice and mHandler1 read it.
	 */
	public ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((YHService.LocalBinder) rawBinder).getService();
			Log.v(TAG, "onServiceConnected mService= " + mService);
			YHApplication.getInstance().mService = mService;
		}

		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};
	
	/**
	 * Expects code-5 messages shaped like those that SamsungBleController.onScanResult posts, with
	 * the device under EXTRA_DEVICE and an RSSI int.
	 */
	public Handler mHandler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 5:

				Bundle mData = msg.getData();
				BluetoothDevice mDevice = mData.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				int mRssi = mData.getInt("RSSI");
				Log.e("info", "data");

				// Both sides are compared without colons and ignoring case, so a scanned
				// AA:BB:CC:DD:EE:FF matches a saved aabbccddeeff. On a match, scanning stops
				// before the connect starts, and YHApplication is marked bound and ready.
				if (mDevice.getAddress().replaceAll(":", "").trim().toLowerCase().equalsIgnoreCase(savedDeviceAddress)) {
					mService.mBleController.scan(false);
					YHApplication.getInstance().mService.mBleController.connect(mDevice, false);
					YHApplication.mDevice = mDevice;
					YHApplication.mState = STATE_READY;
					YHApplication.bind = true;
				}

				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Starts a scan whose results are expected in mHandler1. The delayed check stops the scan
	 * after 8000 ms if nothing was bound by then and YHApplication.isTost is set.
	 */
	public void connectPomtor() {
		mService.mBleController.scan(true);

		/*
		 * 8秒内仍未绑定则停止扫描
		 */
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!YHApplication.bind && YHApplication.isTost) {

					mService.mBleController.scan(false);
					YHApplication.bind = false;
				}
			}
		}, 8000);
	}

	/**
	 * Created in the instance initializer below, so each receiver instance has its own listener.
	 */
	PhoneStateListener listener;
	

	@Override
	public void onReceive(Context context, Intent intent) {

		System.out.println("action" + intent.getAction());
		Log.e("info", "===============intent.getAction()" + intent.getAction());
		@SuppressWarnings("static-access")
		SharedPreferences preferences = YHApplication.getInstance().getSharedPreferences("code", Context.MODE_PRIVATE);
		// Reloaded on every broadcast, so a newly saved address takes effect without restarting
		// anything.
		savedDeviceAddress = preferences.getString("code", "");

		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {// 如果是拨打电话
			String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.e("info", "========phoneNumber======" + phoneNumber);

		} else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) { // 接收短信
			// Acts only when SMS alerts are enabled in SystemData.
			if (SystemData.getIncomingMessage()) {
				enableAndConnect(1);
				Log.e("info", "短信");
			}
		} else {// 电话状态变化
			// Any action other than an outgoing call or an SMS lands here. With call alerts
			// enabled, the listener is registered for call-state changes, and its callbacks write
			// the command rather than this method.
			if (SystemData.getIncomingTelegram()) {
				// 获取电话管理器
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
				Log.e("info", "=======接听r======");
			}
		}

	}

	{// 定义电话状态监听
		// Ringing maps to case 2; both idle and off-hook map to case 3.
		listener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				Log.e("info", "======state=");
				super.onCallStateChanged(state, incomingNumber);
				Log.e("info", "======state=" + state);
				switch (state) {

				case TelephonyManager.CALL_STATE_RINGING: // 响铃
					enableAndConnect(2);
					System.out.println("响铃:来电号码" + incomingNumber);

					break;
				case TelephonyManager.CALL_STATE_IDLE: // 挂断
					System.out.println("挂断");
					enableAndConnect(3);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK: // 接听
					System.out.println("接听");
					Log.e("info", "====接听=");
					enableAndConnect(3);
					
					break;

				default:
					break;
				}

			}

		};

	}

	/**
	 * @param i
	 *            i=1 来短信; i=2 来电; i=3 接听或挂断
	 */

	private void enableAndConnect(int i) {
		// BluetoothAdapter.enable() returns before the adapter is on, so the 1000 ms sleep gives
		// it time before connecting; the calling thread is blocked meanwhile.
		final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!mAdapter.isEnabled()) {
			mAdapter.enable();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.e("info", "===i=" + i);
		connectSavedDevice(mAdapter, i);
	
	}

	private void connectSavedDevice(BluetoothAdapter adapter, int i) {
		// The connect block runs only while YHApplication has no service yet.
		if(YHApplication.getInstance().mService==null){
		try {
			// The address is rebuilt with colons: a saved aabbccddeeff is upper-cased to
			// AABBCCDDEEFF, and the regex adds a colon after each pair except the last, giving
			// AA:BB:CC:DD:EE:FF.
			BluetoothDevice device = adapter.getRemoteDevice(
					savedDeviceAddress.replaceAll(":", "").toUpperCase().replaceAll("(.{2})(?!$)", "$1:"));
			mService.mBleController.scan(false);
			// Copies this receiver's mService into YHApplication before connecting, so the
			// recursive call below finds a service and skips this block.
			YHApplication.getInstance().mService=mService;
		YHApplication.getInstance().mService.mBleController.connect(device, false);
		YHApplication.mDevice = device;
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Re-entering after the 1000 ms pause goes straight to the state updates and the command
		// write.
		connectSavedDevice(adapter, i);
		  Log.e("info", "===i="  );
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		// Set whether or not this call started a connection.
		YHApplication.mState = STATE_READY;
		YHApplication.bind = true;
		// Command per cause: 68 for an SMS (i=1), 69 for ringing (i=2), 70 for answer or hang-up
		// (i=3). Each write is skipped while YHApplication holds no service.
		if (i == 1) {
			if (YHApplication.getInstance().mService != null) {
			YHApplication.getInstance().mService.mBleController
					.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_USERC_UUID, 68);
			}
		}
		if (i == 2) {
			if (YHApplication.getInstance().mService != null) {
			YHApplication.getInstance().mService.mBleController
					.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_USERC_UUID, 69);
			}
		}
		if (i == 3) {
			if (YHApplication.getInstance().mService != null) {
				Log.e("info", "===mServicei="  );
				YHApplication.getInstance().mService.mBleController.writeDataToPedometer(
						YHService.YH_SERVICE, YHService.YH_USERC_UUID, 70);
			}
		}
	}

}

package com.selmemex.band.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ixreno.base.BleController;
import com.solmeLia.lib.bluetooth.TransmitData;
import com.ui.ResolveData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * BLE link to the wristband, driven by WristbandSDK. Commands use the 0xf1 frames of TransmitData
 * (0xf1, group, length n, n bytes, byte sum of group..payload, 0x55); the band answers with the
 * same layout led by 0xa0, checked by com.ui.ResolveData.CheckRecvData. Results land in the
 * volatile fields that WristbandSDK polls from another thread.
 */
public class BandBLEService extends Service {
	private static final String TAG = "BandBLEService";
	private static final String ACTION = "com.selmemex.max.bluetooth.le.";

	private static final int GROUP_TIME = 0x00;
	private static final int GROUP_SETTING = 0x02;
	private static final int GROUP_REMIND = 0x05;
	private static final int GROUP_LOST = 0x06;
	private static final int GROUP_DATA = 0x07;
	private static final int GROUP_CAMERA = 0x09;
	private static final int GROUP_BEACON = 0x0a;
	private static final int SETTING_DAY_MODE = 0x04;
	private static final int DATA_COUNT = 0x02;
	private static final int DATA_BY_SN = 0x03;

	private BleController mLink;
	private BluetoothDevice mDevice;
	private volatile int mState = BluetoothProfile.STATE_DISCONNECTED;
	private volatile String macBounded;
	private Map<String, Integer> deviceMap = new HashMap<String, Integer>();

	private volatile JSONObject mac;
	private volatile JSONObject screen;
	private volatile JSONObject zoon;
	private volatile JSONObject activityCount;
	private volatile JSONObject activityData;
	/** 正在收的按序号活动数据 */
	private JSONArray mActivityList = new JSONArray();

	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BandBLEService getService() {
			return BandBLEService.this;
		}
	}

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
		mLink = new BleController(this, adapter) {

			@Override
			protected void onDeviceFound(BluetoothDevice device, int rssi) {
				synchronized (deviceMap) {
					deviceMap.put(device.getAddress(), rssi);
				}
				sendBroadcast(new Intent(ACTION + "ACTION_DEVICE_FOUND"));
				if (device.getAddress().equalsIgnoreCase(macBounded) && mState == BluetoothProfile.STATE_DISCONNECTED) {
					scan(false);
					BandBLEService.this.connect(device);
				}
			}

			@Override
			protected void onReady(BluetoothDevice device) {
				mState = BluetoothProfile.STATE_CONNECTED;
				try {
					mac = new JSONObject().put("mac", device.getAddress()).put("name", device.getName());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendBroadcast(new Intent(ACTION + "ACTION_GATT_CONNECTED"));
				sendBroadcast(new Intent(ACTION + "ACTION_GATT_SERVICES_DISCOVERED"));
			}

			@Override
			protected void onLost(BluetoothDevice device) {
				boolean wasConnected = mState == BluetoothProfile.STATE_CONNECTED;
				mState = BluetoothProfile.STATE_DISCONNECTED;
				sendBroadcast(new Intent(ACTION + (wasConnected ? "ACTION_GATT_DISCONNECTED" : "ACTION_GATT_CONNECTED_FAIL")));
			}

			@Override
			protected void onReceive(byte[] value) {
				decode(value);
			}
		};
	}

	/** 2为已连接 */
	public int getConnectionState() {
		return mState;
	}

	/** 扫描到这个地址的手环时自动连接，null为任意手环 */
	public void setMacBounded(String mac) {
		macBounded = mac;
	}

	public void scan(boolean enable) {
		if (mLink == null) {
			return;
		}
		if (enable) {
			synchronized (deviceMap) {
				deviceMap.clear();
			}
		}
		mLink.scan(enable);
	}

	/** 扫描到的手环：地址 -> 信号强度 */
	public Map<String, Integer> getDeviceMap() {
		synchronized (deviceMap) {
			return new HashMap<String, Integer>(deviceMap);
		}
	}

	/**
	 * 连接扫描到的信号最强的手环
	 */
	public void connectDevice() {
		String best = null;
		synchronized (deviceMap) {
			for (Map.Entry<String, Integer> e : deviceMap.entrySet()) {
				if (best == null || e.getValue() > deviceMap.get(best)) {
					best = e.getKey();
				}
			}
		}
		if (best != null && mLink != null) {
			mLink.scan(false);
			connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(best));
		}
	}

	private void connect(BluetoothDevice device) {
		mDevice = device;
		mState = BluetoothProfile.STATE_CONNECTING;
		mLink.connect(device, false);
	}

	public void disconnect() {
		if (mLink != null && mDevice != null) {
			mLink.disconnect(mDevice);
		}
	}

	public JSONObject getMac() {
		return mac;
	}

	public void setMac(JSONObject mac) {
		this.mac = mac;
	}

	public void set_date_time(Context context, Calendar cal) {
		// 与TransmitData.SET_TIME相同：年的后两位、月、日、时、分、秒、星期
		send(GROUP_TIME, cal.get(Calendar.YEAR) % 100, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND),
				cal.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * repeat：星期位掩码，第0位到第6位
	 */
	public void set_alarm(Context context, int hour, int minute, int repeat) {
		TransmitData.setclockinfo(1, 1, hour, minute, repeat & 1, repeat >> 1 & 1, repeat >> 2 & 1, repeat >> 3 & 1,
				repeat >> 4 & 1, repeat >> 5 & 1, repeat >> 6 & 1);
		execute(TransmitData.sendData(TransmitData.SET_Clock));
	}

	public void set_day_mode(Context context, int hourBegin, int hourEnd) {
		send(GROUP_SETTING, SETTING_DAY_MODE, hourBegin, hourEnd);
	}

	public void set_profile(Context context, double height, double weight, int gender) {
		// 手环只要身高、体重和性别，步长和年龄为0
		TransmitData.setuserinfo((int) Math.round(weight), (int) Math.round(height), 0, 0, gender);
		execute(TransmitData.sendData(TransmitData.SET_USER_INFO));
	}

	public void set_target(Context context, int goalSteps) {
		TransmitData.setDataGoald = goalSteps;
		execute(TransmitData.sendData(TransmitData.SET_TARGET_NUMBER_OF__STEPS));
	}

	public void set_lost_mode(Context context, int type) {
		send(GROUP_LOST, type);
	}

	/**
	 * 来电提醒：与TransmitData来电提醒相同的帧，后面带上号码
	 */
	public void write_call_reminder(Context context, String number) {
		int[] payload = new int[number.length() + 1];
		payload[0] = 0x81;
		for (int i = 0; i < number.length(); i++) {
			payload[i + 1] = number.charAt(i);
		}
		send(GROUP_REMIND, payload);
	}

	public void write_call_termination(Context context) {
		execute(TransmitData.sendData(TransmitData.qxldtx));
	}

	public void write_camera(Context context, int type) {
		send(GROUP_CAMERA, type);
	}

	public JSONObject getScreen() {
		return screen;
	}

	public void setScreen(JSONObject screen) {
		this.screen = screen;
	}

	public void get_beacon_zoon(Context context) {
		send(GROUP_BEACON);
	}

	public JSONObject getZoon() {
		return zoon;
	}

	public void setZoon(JSONObject zoon) {
		this.zoon = zoon;
	}

	public void get_activity_count(Context context) {
		send(GROUP_DATA, DATA_COUNT);
	}

	public JSONObject getActivityCount() {
		return activityCount;
	}

	public void setActivitCount(JSONObject activityCount) {
		this.activityCount = activityCount;
	}

	/**
	 * 取序号为sn的一天里从hour起的活动数据
	 */
	public void get_activity_by_sn(Context context, int sn, int hour) {
		send(GROUP_DATA, DATA_BY_SN, sn, hour);
	}

	public JSONObject getActivityData() {
		return activityData;
	}

	public void setActivityData(JSONObject activityData) {
		this.activityData = activityData;
	}

	private void send(int group, int... payload) {
		byte[] frame = new byte[payload.length + 5];
		frame[0] = (byte) 0xf1;
		frame[1] = (byte) group;
		frame[2] = (byte) payload.length;
		for (int i = 0; i < payload.length; i++) {
			frame[i + 3] = (byte) payload[i];
		}
		for (int i = 1; i < payload.length + 3; i++) {
			frame[payload.length + 3] += frame[i];
		}
		frame[payload.length + 4] = 0x55;
		execute(frame);
	}

	private void execute(byte[] frame) {
		if (mLink != null) {
			mLink.execute(frame);
		}
	}

	/**
	 * 解析手环的回答：0xa0, 组, 长度, 内容, 校验和, 0x55
	 */
	private void decode(byte[] value) {
		if (value[0] != (byte) 0xa0 || !ResolveData.CheckRecvData(value)) {
			Log.e(TAG, "CheckRecvData false");
			return;
		}
		int group = value[1] & 0xFF;
		int len = value[2];
		try {
			if (group == GROUP_CAMERA && len == 1) {
				screen = new JSONObject().put("camera", value[3] & 0xFF);
			} else if (group == GROUP_BEACON) {
				StringBuilder uuid = new StringBuilder();
				for (int i = 0; i < len; i++) {
					uuid.append(String.format("%02x", value[3 + i] & 0xFF));
				}
				zoon = new JSONObject().put("uuid", uuid.toString());
			} else if (group == GROUP_DATA && len == 3 && value[3] == DATA_COUNT) {
				activityCount = new JSONObject().put("count", value[4] & 0xFF).put("sn", value[5] & 0xFF);
			} else if (group == GROUP_DATA && len == 9 && value[3] == DATA_BY_SN) {
				decodeActivity(value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 每帧一小时：序号, 总帧数, 年(后两位), 月, 日, 时, 步数(两个字节)；收齐后交出
	 */
	private void decodeActivity(byte[] value) throws JSONException {
		int index = value[4] & 0xFF;
		int total = value[5] & 0xFF;
		if (index == 0) {
			mActivityList = new JSONArray();
		}
		JSONObject item = new JSONObject();
		item.put("year", String.valueOf(2000 + (value[6] & 0xFF)));
		item.put("month", String.valueOf(value[7] & 0xFF));
		item.put("day", String.valueOf(value[8] & 0xFF));
		item.put("hour", String.valueOf(value[9] & 0xFF));
		item.put("value", String.valueOf((value[10] & 0xFF) * 256 + (value[11] & 0xFF)));
		mActivityList.put(item);
		if (index + 1 >= total) {
			activityData = new JSONObject().put("ActivityData", mActivityList);
		}
	}
}

package com.ixreno.base;

import android.util.Log;

import com.ixreno.entity.ActivityData;
import com.ixreno.entity.ClocKDate;
import com.ixreno.entity.DateTime;
import com.ixreno.entity.MontionTime;
import com.ixreno.entity.PedometerUserBaseInfo;
import com.ixreno.entity.ShowData;
import com.ixreno.interfaces.OnBlelistener;
import com.solmeLia.lib.bluetooth.TransmitData;
import com.solmeLia.lib.tools.HexStringUntil;

import java.util.ArrayList;

/**
 * Static decoder of the band's answers. An answer has the layout of the commands BleTool sends:
 * 16 bytes, byte 0 the opcode of the command it answers, byte 15 the byte sum of bytes 0..14. The
 * band sets bit 7 of the opcode when the command failed or it has no data. Reads answer in the
 * layout of the matching setting (0x41 as 0x01, 0x42 as 0x02, 0x4B as 0x0b, 0x24 as 0x23, 0x26
 * as 0x25). Day data (0x07, 0x08, 0x09): byte 1 the day (0 today), bytes 2..4 the date in BCD
 * (year - 2000), 5..7 steps, 8..9 activity minutes, 10..11 calories and 12..13 distance in tenths,
 * 14 the goal rate in percent. Sleep (0x43) comes in 8 frames: byte 1 the day, byte 2 the frame number 0..7,
 * bytes 3..14 the sleep values of 12 quarter-hours (0 awake, 1 light, 2 deep).
 */
public class ResolveData {
	private static final String TAG = "ResolveData";

	/** getSyncDataForDay：运动数据和睡眠数据合并后交给ServiceManager.lis */
	public static boolean SyncData = false;
	/** getDataForDay：睡眠数据原样交给returnSyncTimeForDay */
	public static boolean getSyncTime = false;

	private static final int SLEEP_FRAMES = 8;

	/** 最近一次收到的运动数据 */
	private static ActivityData mSport = new ActivityData();
	private static ArrayList<byte[]> mSleepFrames = new ArrayList<byte[]>();

	/**
	 * 校验：16个字节，最后一个字节为前15个字节之和
	 */
	public static boolean CheckRecvData(byte[] value) {
		if (value == null || value.length != 16) {
			return false;
		}
		byte end = 0;
		for (int i = 0; i < 15; i++) {
			end += value[i];
		}
		return end == value[15];
	}

	/**
	 * 解析手环返回的一帧数据，结果交给ServiceManager里的回调
	 */
	public static void DecodeRecvData(byte[] value) {
		if (!CheckRecvData(value)) {
			Log.e(TAG, "CheckRecvData false");
			return;
		}
		int ack = (value[0] & 0x80) == 0 ? 0 : 1;
		int cmd = value[0] & 0x7F;
		String msg = TransmitData.BinaryToHexString(value);
		ServiceManager sm = ServiceManager.getInstance();
		OnBlelistener listener = sm.listener;

		if (cmd == 0x07) {
			// 运动数据：成功时接着取睡眠数据
			if (SyncData && sm.lis != null) {
				if (ack != 0) {
					sm.lis.getSportDataForDay(2);
				} else if (value[2] == 0 && value[3] == 0 && value[4] == 0) {
					sm.lis.getSportDataForDay(1);
				} else {
					mSport = toActivityData(value);
					sm.lis.getSportDataForDay(0);
				}
			}
			return;
		}
		if (cmd == 0x43) {
			decodeSleep(ack, value);
			return;
		}
		if (listener == null) {
			return;
		}
		switch (cmd) {
		case 0x01:
			listener.returnSetBleSyncTime(ack, msg);
			break;
		case 0x0b:
			listener.returnSetBlesetGoalSteps(ack, msg);
			break;
		case 0x02:
			listener.returnSetBlesetUserInfo(ack, msg);
			break;
		case 0x3d:
			listener.returnSetBlesetDeviceName(ack, msg);
			break;
		case 0x09:
			listener.returnBleStartSyncDataForSportTime(ack, ack == 0 ? toShowData(value) : null);
			break;
		case 0x0a:
			listener.returnBleStopSyncDataForSportTime(ack, msg);
			break;
		case 0x37:
			listener.returnBleSetTimeMode(ack, msg);
			break;
		case 0x04:
			listener.returnSetBledeleteDay(ack, msg);
			break;
		case 0x08: {
			ShowData data = null;
			if (ack == 0) {
				data = toShowData(value);
				data.value = value[14] & 0xFF;
			}
			listener.returnSetBleDayGoalRate(ack, data);
			break;
		}
		case 0x41: {
			DateTime time = null;
			if (ack == 0) {
				time = new DateTime();
				time.year = 2000 + bcd(value[1]);
				time.month = bcd(value[2]);
				time.day = bcd(value[3]);
				time.hour = bcd(value[4]);
				time.minute = bcd(value[5]);
				time.second = bcd(value[6]);
			}
			listener.returnReadBleTimeForCurrnt(ack, time);
			break;
		}
		case 0x42: {
			PedometerUserBaseInfo user = null;
			if (ack == 0) {
				user = new PedometerUserBaseInfo();
				user.sex = value[1] & 0xFF;
				user.age = value[2] & 0xFF;
				user.height = value[3] & 0xFF;
				user.weight = value[4] & 0xFF;
				user.stride = value[5] & 0xFF;
			}
			listener.returnReadBlesetUserInfo(ack, user);
			break;
		}
		case 0x4B:
			listener.returnReadBlesetGoalSteps(ack, ack == 0 ? HexStringUntil.GetThreeByte(value, 1) : 0);
			break;
		case 0x36:
			listener.returnSetVibrationSignal(ack);
			break;
		case 0x23:
			listener.returnSetClock(ack);
			break;
		case 0x24: {
			ClocKDate clock = null;
			if (ack == 0) {
				clock = new ClocKDate();
				clock.number = value[1] & 0xFF;
				clock.type = value[2] & 0xFF;
				clock.hour = bcd(value[3]);
				clock.minute = bcd(value[4]);
				for (int i = 0; i < 7; i++) {
					clock.weeks[i] = value[5 + i] & 0xFF;
				}
			}
			listener.returnReadBleClock(ack, clock);
			break;
		}
		case 0x25:
			listener.returnSetMontionTime(ack);
			break;
		case 0x26: {
			MontionTime mt = null;
			if (ack == 0) {
				mt = new MontionTime();
				mt.startHour = bcd(value[1]);
				mt.startminute = bcd(value[2]);
				mt.endHour = bcd(value[3]);
				mt.endminute = bcd(value[4]);
				// 星期位掩码，第0位是week[0]
				for (int i = 0; i < 7; i++) {
					mt.week[i] = (value[5] >> i) & 1;
				}
				mt.timespan = value[6] & 0xFF;
			}
			listener.returnReadMontionTime(ack, mt);
			break;
		}
		default:
			Log.e(TAG, "unknown " + msg);
			break;
		}
	}

	/**
	 * 睡眠数据，8帧收齐后交出
	 */
	private static void decodeSleep(int ack, byte[] value) {
		ServiceManager sm = ServiceManager.getInstance();
		if (ack != 0) {
			mSleepFrames.clear();
			if (SyncData && sm.lis != null) {
				sm.lis.getSleepDataForDay(null);
			} else if (getSyncTime && sm.listener != null) {
				sm.listener.returnSyncTimeForDay(1, null);
			}
			return;
		}
		if (value[2] == 0) {
			mSleepFrames.clear();
		}
		if (value[2] != mSleepFrames.size()) {
			Log.e(TAG, "sleep frame lost");
			mSleepFrames.clear();
			return;
		}
		mSleepFrames.add(value);
		if (mSleepFrames.size() < SLEEP_FRAMES) {
			return;
		}
		ArrayList<byte[]> frames = mSleepFrames;
		mSleepFrames = new ArrayList<byte[]>();
		if (SyncData && sm.lis != null) {
			ActivityData data = mSport;
			data.sleepTime = 0;
			for (int i = 0; i < data.slept.length; i++) {
				data.slept[i] = frames.get(i / 12)[3 + i % 12] & 0xFF;
				if (data.slept[i] != 0) {
					data.sleepTime++;
				}
			}
			sm.lis.getSleepDataForDay(data);
		} else if (getSyncTime && sm.listener != null) {
			sm.listener.returnSyncTimeForDay(0, frames);
		}
	}

	private static ActivityData toActivityData(byte[] value) {
		ActivityData data = new ActivityData();
		data.dayspadd = value[1] & 0xFF;
		data.year = 2000 + bcd(value[2]);
		data.month = bcd(value[3]);
		data.day = bcd(value[4]);
		data.steps = HexStringUntil.GetThreeByte(value, 5);
		data.activityTime = HexStringUntil.GetTwoByte(value, 8);
		data.calories = HexStringUntil.GetTwoByte(value, 10);
		data.distance = HexStringUntil.GetTwoByte(value, 12);
		return data;
	}

	private static ShowData toShowData(byte[] value) {
		ActivityData ad = toActivityData(value);
		ShowData data = new ShowData();
		data.dayspadd = ad.dayspadd;
		data.year = ad.year;
		data.month = ad.month;
		data.day = ad.day;
		data.steps = ad.steps;
		data.activityTime = ad.activityTime;
		// ShowData在0.01单位，与BleTool相同乘10
		data.calories = ad.calories * 10;
		data.distance = ad.distance * 10;
		return data;
	}

	/**
	 * BCD解码，与BleTool的编码相反，例如0x59为59
	 */
	private static int bcd(byte b) {
		return (b >> 4 & 0x0F) * 10 + (b & 0x0F);
	}
}

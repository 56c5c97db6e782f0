package com.ixreno.base;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.ixreno.entity.ActivityData;
import com.ixreno.interfaces.OnBleScanResultListener;
import com.ixreno.interfaces.OnBlelistener;

/**
 * BleTool、BLEService和ResolveData共用的状态，全进程一个
 */
public class ServiceManager {
	private static ServiceManager mInstance = new ServiceManager();

	/** 已连接的手环，未连接时为null */
	public static BluetoothDevice mDevice = null;
	public static boolean isBluetoothConnection = false;

	public Context mContext;
	public BLEService mService;
	public OnBleScanResultListener scanResult;
	public OnBlelistener listener;
	/** 同步某天数据时的回调 */
	public onBleSyncDataForDay lis;

	public static ServiceManager getInstance() {
		return mInstance;
	}

	public interface onBleSyncDataForDay {
		/** ack 0成功 1无数据 2失败 */
		void getSportDataForDay(int ack);

		/** 无数据时为null */
		void getSleepDataForDay(ActivityData data);
	}
}

package com.ixreno.interfaces;

import android.bluetooth.BluetoothDevice;

import com.ixreno.entity.ClocKDate;
import com.ixreno.entity.DateTime;
import com.ixreno.entity.MontionTime;
import com.ixreno.entity.PedometerUserBaseInfo;
import com.ixreno.entity.ShowData;

import java.util.ArrayList;

/**
 * 手环返回结果的回调，ack 0成功 1失败
 */
public interface OnBlelistener {
	/** state 0断开 1已连接 */
	void returnBleDeviceConnectStateChange(BluetoothDevice device, int state);

	void returnSetBleSyncTime(int ack, String msg);

	void returnSetBlesetGoalSteps(int ack, String msg);

	void returnSetBlesetUserInfo(int ack, String msg);

	void returnSetBlesetDeviceName(int ack, String msg);

	void returnBleStartSyncDataForSportTime(int ack, ShowData obj);

	void returnBleStopSyncDataForSportTime(int ack, String msg);

	void returnBleAllDataForDay(int ack, ShowData data);

	void returnBleSetTimeMode(int ack, String msg);

	void returnSetBledeleteDay(int ack, String msg);

	void returnSetBleDayGoalRate(int ack, ShowData data);

	void returnReadBleTimeForCurrnt(int ack, DateTime times);

	void returnReadBlesetUserInfo(int ack, PedometerUserBaseInfo user);

	void returnReadBlesetGoalSteps(int ack, int steps);

	void returnSetVibrationSignal(int ack);

	void returnSetClock(int ack);

	void returnReadBleClock(int ack, ClocKDate data);

	void returnSetMontionTime(int ack);

	void returnReadMontionTime(int ack, MontionTime data);

	void returnSyncTimeForDay(int ack, ArrayList<byte[]> data);
}

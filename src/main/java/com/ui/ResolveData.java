/*
 * Validates and decodes frames received from a step-counting device, and runs a watchdog thread
 * that requests data again whenever frames stop arriving. DecodeRecvData checks each frame with
 * CheckRecvData and increments nCurDataCount. It then dispatches on the unsigned command byte:
 * command 0x01 fills the shared PedoMeter held by YHApplication and notifies the registered
 * listener, command 0x03 fills static fields of YHApplication, and the other commands log or post
 * numbered messages to YHService.mActivityHandler. The loop in syncDataThread compares
 * nCurDataCount against its previous snapshot every 15 seconds and calls writeSomedayData again
 * when the count has not moved. All state is static, so every caller shares one listener and one
 * watchdog.
 */
package com.ui;

import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.solmeLia.lib.bluetooth.YHService;
import com.solmeLia.lib.classes.PedoMeter;
import com.solmeLia.lib.tools.HexStringUntil;
import com.solmeLia.lib.tools.YHApplication;

import java.util.ArrayList;

public class ResolveData
{
	private static final String TAG = "ResolveData";

	public static SharedPreferences share;

	private static Thread mThread;

	private static ArrayList<String> data = new ArrayList<String>();
	private static int sleepDataLength = 0;
	/**
	 * Frames accepted since the last request, and the watchdog's snapshot from its previous pass;
	 * equal values mean nothing arrived during the interval.
	 */
	private static int nCurDataCount = 0;
	private static int nLastDataCount = 0;

	private static OnChangeDataListener onChangeDataListener;
	private static boolean isChangeDataListenerOn = false;
	private static boolean bBreak = false; // 线程结束标志

	/**
	 * 比较保存的日期与计步器的日期，保存的日期较新时发送消息 28
	 * 
	 * @return 保存的日期较新时返回false，否则返回true
	 */
	public static boolean BaoCun()
	{

		SharedPreferences time = YHApplication.getInstance().getSharedPreferences("time", 0);
		if (time != null)
		{

			int year = time.getInt("year", 0);
			int month = time.getInt("month", 0);
			int day = time.getInt("day", 0);
			System.out.println("share" + year + "年" + month + "月" + day + "日");

			// The fields are compared from largest to smallest. For example, equal years with a
			// stored month of 5 and a device month of 4 return false before the day is looked at.
			// An earlier stored date, or an equal one, returns true.
			if (year > YHApplication.getInstance().mPedoMeter.year)
			{
				Message msg = Message.obtain(YHService.mActivityHandler, 28);
				msg.sendToTarget();
				return false;
			}
			if (year == YHApplication.getInstance().mPedoMeter.year)
			{
				if (month > YHApplication.getInstance().mPedoMeter.month)
				{

					Message msg = Message.obtain(YHService.mActivityHandler, 28);
					msg.sendToTarget();
					return false;
				}
			}
			if (year == YHApplication.getInstance().mPedoMeter.year
					&& month == YHApplication.getInstance().mPedoMeter.month)
			{
				if (day > YHApplication.getInstance().mPedoMeter.day)
				{

					Message msg = Message.obtain(YHService.mActivityHandler, 28);
					msg.sendToTarget();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 判断数据是否有效
	 * 
	 * @param data
	 *            要校验的数据
	 * @return true表示有效 false无效
	 */
	public static boolean CheckRecvData(byte[] data)
	{
		boolean bRtn = false;

		// Frame layout as checked here: byte 0 is one of three header values, byte 1 is the
		// command, byte 2 is the payload length nLen, and byte nLen+3 is the checksum. A byte 0x55
		// must follow at nLen+4 unless the command is 0x01. A negative nLen, read as a signed
		// byte, is rejected.
		if (data.length >= 6 && (data[0] == (byte) 0xA0 || data[0] == (byte) 0xA3 || data[0] == (byte) 0xA6))
		{
			byte nLen = data[2];
			if (nLen >= 0 && data.length > nLen + 3
					&& (data[1] == 0x01 || (data.length > nLen + 4 && data[nLen + 4] == 0x55)))
			{
				byte nChkVal = 0;
				// Sums bytes 1 through nLen+2 in a byte, so the sum wraps modulo 256. For example,
				// {0xA0, 0x02, 0x01, 0x05, 0x08, 0x55}: nLen is 1, the sum 0x02+0x01+0x05 = 0x08
				// matches index 4, and index 5 is 0x55, so the frame is valid.
				for (int i = 1; i < nLen + 3; ++i)
				{
					nChkVal += data[i];
				}

				if (nChkVal == data[nLen + 3])
				{
					bRtn = true;
				}
			}
		}
		return bRtn;
	}

	/**
	 * 校验并按命令字解析收到的数据，更新计步数据或发送相应消息
	 * 
	 * @param characteristic
	 *            要校验的数据
	 */
	public static void DecodeRecvData(byte[] characteristic)
	{
		Log.e("TAG", "isChangeDataListenerOn=" + isChangeDataListenerOn + ",onChangeDataListener"
				+ onChangeDataListener);
		if (!CheckRecvData(characteristic))
		{
			Log.e("SDKTAG", "CheckRecvData(characteristic) false");
			// 校验码不正确
			Message msg = Message.obtain(YHService.mActivityHandler, 0x0a);
			// Counts failed frames in a shared application field. Once the incremented count
			// exceeds 1, message 0x20 is posted instead of 0x0a; the 0x0a message obtained above
			// is then left unsent.
			YHApplication.Time++;
			if (YHApplication.Time > 1)
			{
				msg = Message.obtain(YHService.mActivityHandler, 0x20);
				msg.sendToTarget();
				return;
			}
			msg.sendToTarget();
			return;
		}
		// Every frame that passes the check moves the count that syncDataThread watches.
		nCurDataCount++;

		YHApplication.getInstance().getSharedPreferences("home", 0);

		// Masking with 0xFF turns the signed byte into 0 to 255, so the case labels match.
		int nCmd = 0x000000FF & characteristic[1];
		byte nLen = characteristic[2];

		Log.e("SDKTAG", "CheckRecvData(characteristic) true");

		for (int i = 0; i < characteristic.length; i++)
		{
			Log.e("SDKTAG", "bytes[" + i + "]=" + characteristic[i]);
		}

		switch (nCmd)
		{

			case 0x00:
				Log.e("SDKTAG", "设置时间");
				if (nLen == 0x01 && characteristic[3] == 0x01)
				{
					Message msg = Message.obtain(YHService.mActivityHandler, 0x0a);
					msg.sendToTarget();
				}
				break;

			case 0x01:
				if (characteristic[1] == 0x01)
				{
					// A status frame must carry exactly 0x0F payload bytes for the fixed offsets
					// below. Any other length posts message 28 and updates nothing.
					if (characteristic[2] != 0x0F)
					{
						Message msg = Message.obtain(YHService.mActivityHandler, 28);
						msg.sendToTarget();
						break;
					}
					int step = HexStringUntil.GetThreeByte(characteristic, 3);
					int calorie = HexStringUntil.GetThreeByte(characteristic, 6);
					int distance = HexStringUntil.GetThreeByte(characteristic, 9);
					// The two-byte value at offset 12 is divided by 60 using integer division; for
					// example, 150 becomes 2.
					int time = HexStringUntil.GetTwoByte(characteristic, 12) / 60;
					int sleep = HexStringUntil.GetTwoByte(characteristic, 14);
					int sleep1 = HexStringUntil.GetTwoByte(characteristic, 16);

					// Any value read above 1440 is stored as 0 instead.
					if (sleep > 1440)
						sleep = 0;
					if (sleep1 > 1440)
						sleep1 = 0;

					YHApplication.getInstance().mPedoMeter.steps = step;
					YHApplication.getInstance().mPedoMeter.calories = calorie;
					YHApplication.getInstance().mPedoMeter.activityTtime = time;
					YHApplication.getInstance().mPedoMeter.sleepTime = sleep;
					YHApplication.getInstance().mPedoMeter.distance = distance;
					YHApplication.getInstance().mPedoMeter.goodSleepTime = sleep1;
					// Computed as a double before truncating: 5000 steps against a goal of 10000
					// gives 50.
					YHApplication.getInstance().mPedoMeter.dailyGoal = (int) ((double) step
							/ YHApplication.goal * 100);

					Log.d("SDKTAG", "steps:" + YHApplication.getInstance().mPedoMeter.steps);
					Log.d("SDKTAG", "goal:" + YHApplication.goal);
					Log.d("SDKTAG", "运动步数:" + YHApplication.getInstance().mPedoMeter.steps);
					Log.d("SDKTAG", "消耗卡路里:" + YHApplication.getInstance().mPedoMeter.calories);
					Log.d("SDKTAG", "运动时间:" + YHApplication.getInstance().mPedoMeter.activityTtime);
					Log.d("SDKTAG", "总睡时间:" + YHApplication.getInstance().mPedoMeter.sleepTime);
					Log.d("SDKTAG", "运动距离:" + YHApplication.getInstance().mPedoMeter.distance);
					Log.d("SDKTAG", "深睡时间:" + YHApplication.getInstance().mPedoMeter.goodSleepTime);
					Log.d("SDKTAG", "目标完成度:" + YHApplication.getInstance().mPedoMeter.dailyGoal);

					// The flag is set only by setOnChangeDataListener. The listener is called
					// twice per frame: first with the shared PedoMeter it has just updated, then
					// with the raw bytes.
					if (isChangeDataListenerOn && onChangeDataListener != null)
					{
						onChangeDataListener.onChangeData(YHApplication.getInstance().mPedoMeter);
						onChangeDataListener.onChangeData(characteristic);
					}
				}
				break;

			case 0x02:

				System.out.println("设置用户信息返回=================");
				if (nLen == 0x02 && characteristic[3] == 0x00)
				{
					if (characteristic[4] == 0x01)
					{
						Log.e("SDKTAG", "设置用户信息成功");
					}
					else
					{
						Log.e("SDKTAG", "设置用户信息失败");
					}
				}
				// Byte 3 selects which setting the reply is for and byte 5 carries its result.
				// These replies are only logged; nothing is posted or stored.
				if (nLen == 0x03 && characteristic[3] == 0x01 && characteristic[5] == 0x01)
				{
					Log.e("SDKTAG", "设置闹钟成功");
				}
				if (nLen == 0x03 && characteristic[3] == 0x01 && characteristic[5] == 0x00)
				{
					Log.e("SDKTAG", "设置闹钟失败");
				}
				if (nLen == 0x03 && characteristic[3] == 0x02 && characteristic[5] == 0x01)
				{
					Log.e("SDKTAG", "设置久坐提醒成功");
				}
				if (nLen == 0x03 && characteristic[3] == 0x02 && characteristic[5] == 0x00)
				{
					Log.e("SDKTAG", "设置久坐提醒失败");
				}
				if (nLen == 0x03 && characteristic[3] == 0x03 && characteristic[5] == 0x01)
				{
					Log.e("SDKTAG", "设置每天运动目标成功");
				}
				if (nLen == 0x03 && characteristic[3] == 0x03 && characteristic[5] == 0x00)
				{
					Log.e("SDKTAG", "设置每天运动目标失败");
				}
				break;

			case 0x03:
				Log.e("SDKTAG", "按开始后的步数、卡路里等同步========");
				// 收到按开始后的数据信息
				if (nLen == 0x0E && YHApplication.startJB == true)
				{

					Log.e("SDKTAG", "计步成功");
					YHApplication.step = HexStringUntil.GetThreeByte(characteristic, 4);
					YHApplication.caloli = HexStringUntil.GetThreeByte(characteristic, 7);
					YHApplication.distance = HexStringUntil.GetThreeByte(characteristic, 10);
					YHApplication.time1 = HexStringUntil.GetThreeByte(characteristic, 13) / 60;
					YHApplication.goaldData = (int) (YHApplication.step / YHApplication.goal * 100);
					// Turns the signed byte into 0 to 255; for example, -56 becomes 256 - 56 =
					// 200.
					YHApplication.heartRate = characteristic[16] >= 0 ? characteristic[16] : 256
							+ characteristic[16];
					System.out.println("YHApplication.heartRate=" + YHApplication.heartRate);
					Log.e("SDKTAG", "YHApplication.heartRate=" + YHApplication.heartRate);
				}
				if (nLen == 0x02 && characteristic[3] == 0x00 && characteristic[4] == 0x01)
				{
					Log.e("SDKTAG", "停止计步");

					Message msg = Message.obtain(YHService.mActivityHandler, 0x1A);
					msg.sendToTarget();
				}
				if (nLen == 0x02 && characteristic[3] == 0x00 && characteristic[4] == 0x00)
				{
					Log.e("SDKTAG", "停止计步失败");
					Message msg = Message.obtain(YHService.mActivityHandler, 0x0104);
					msg.sendToTarget();
				}
				if (nLen == 0x02 && characteristic[3] == 0x01)
				{
					Log.e("SDKTAG", "计步失败");
					Message msg = Message.obtain(YHService.mActivityHandler, 0xFA);
					msg.sendToTarget();
				}
				break;

			case 0x04:
				Log.e("SDKTAG", "电量提醒");
				// The byte at index 4 is checked again here although CheckRecvData already
				// required 0x55 there for this length. The level is printed as a signed byte.
				if (nLen == 0x01 && characteristic[4] == 0x55)
					Log.e("SDKTAG", "电量:" + (int) characteristic[3]);
				break;
			case 0x05:
				Log.e("SDKTAG", "0x05 提醒");
				if (nLen == 0x01 && characteristic[3] == 0x00 && characteristic[4] == 0x55)
				{
					Log.e("SDKTAG", "提醒失败");
				}
				break;

			case 0x06:
				if (characteristic[3] == 0x01)
				{
				}
				break;

			case 0x07:
				if (characteristic[3] == 0x01)
				{
				}
				break;

			case 0x08:
				if (characteristic[3] == 0x01)
				{
				}
				break;
		}

	}

	/**
	 * 结束同步数据线程
	 */
	public static void syncThreadStop()
	{
		if (mThread != null)
		{
			// Clearing mThread while the thread may still be sleeping relies on the interrupt to
			// wake it; bBreak also ends the loop at its next check.
			mThread.interrupt();
		}
		bBreak = true;
		mThread = null;
	}

	/**
	 * 启动同步数据线程，每隔15秒检查一次，期间没有收到新数据时重新请求数据
	 * 
	 * @param stye
	 *            请求的数据类型
	 */
	public static void syncDataThread(final byte stye)
	{
		// Setting bBreak tells any running loop to exit. The one-second pause gives the
		// interrupted thread time to leave before the new one clears the flag again in run().
		bBreak = true;
		nCurDataCount = 0;
		if (mThread != null)
		{
			mThread.interrupt();
			try
			{

				Thread.sleep(1000);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}

			mThread = null;
		}

		mThread = new Thread()
		{
			public void run()
			{

				bBreak = false;
				nLastDataCount = 0;
				while (!bBreak)
				{
					// On the first pass both counters are normally 0, so a request is sent at
					// once. After that, a request is sent only when a whole 15-second interval
					// passes without a valid frame.
					if (nLastDataCount == nCurDataCount)
					{
						if (stye == 0x43)
						{
							// For request type 0x43, a fresh 96-slot array replaces the stored one
							// before asking again, so data from the earlier attempt is discarded.
							YHApplication.getInstance().mPedoMeter.slept = new int[96];
						}

						YHApplication.getInstance().mService.mBleController.writeSomedayData(YHService.YH_SERVICE,
								YHService.YH_SEND_UUID, YHApplication.getInstance().mDevice, stye);
						// Resetting the counter after each request starts the next interval's
						// count from zero.
						nCurDataCount = 0;
						sleepDataLength = 0;
					}
					nLastDataCount = nCurDataCount;

					try
					{
						Thread.sleep(15000);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
						break;
					}
					// Covers an interrupt that arrives after the sleep returns, which would
					// otherwise go unnoticed until the next sleep.
					if (Thread.interrupted())
						break;
					Log.i("SDKTAG", "syncDataThread nLast" + nLastDataCount + " nCur" + nCurDataCount + " break "
							+ bBreak);
				}
				Log.i("SDKTAG", "syncDataThread end");
				mThread = null;
			}
		};
		mThread.start();
	}

	/**
	 * An instance method, but it writes static fields, so the last listener set on any instance is
	 * the one every frame reaches. The flag stays true even if null is passed; DecodeRecvData's
	 * null check covers that case.
	 */
	public void setOnChangeDataListener(OnChangeDataListener l)
	{
		onChangeDataListener = l;
		isChangeDataListenerOn = true;
	}

	public interface OnChangeDataListener
	{
		void onChangeData(PedoMeter pedoMeter);

		void onChangeData(byte[] data);
	}

}

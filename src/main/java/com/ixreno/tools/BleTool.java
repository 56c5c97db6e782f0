/*
 * Wraps a bound Android BLE service so callers can scan for a wristband, connect to it, disconnect
 * it and send it commands. The constructor starts and binds the service, and the connection
 * callback stores it both here and in the shared ServiceManager singleton, which also holds the
 * listeners, the connected device and the context. Every device command is a 16-byte frame: byte 0
 * is a command code, the middle bytes carry parameters (several as two-digit BCD) and byte 15 is
 * the low byte of the sum of bytes 0 to 14. Each frame goes out through the service controller's
 * execute call. Commands need the service bound, an OnBlelistener set and a device connected, or
 * isDoBleWork shows a toast and drops the command.
 */
package com.ixreno.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.Time;
import android.widget.Toast;

import com.ixreno.base.BLEService;
import com.ixreno.base.ResolveData;
import com.ixreno.base.ServiceManager;
import com.ixreno.entity.ActivityData;
import com.ixreno.entity.ClocKDate;
import com.ixreno.entity.MontionTime;
import com.ixreno.entity.PedometerUserBaseInfo;
import com.ixreno.entity.ShowData;
import com.ixreno.interfaces.OnBleScanResultListener;
import com.ixreno.interfaces.OnBlelistener;
import com.ixreno.util.DataUtils;

/**
 * THIS CLASS: 封装蓝牙API,搜索,连接,同步,设置参数等
 * */

public class BleTool {
	/**
	 * Used for starting and binding the service and for every toast, so it must stay valid for as
	 * long as this tool is used.
	 */
	private Context mcontext;
	/**
	 * Null until onServiceConnected runs, which happens after the constructor returns because
	 * binding is asynchronous, so calls made straight after construction fail the service check.
	 */
	private BLEService mService = null;// 蓝牙服务
	private BluetoothAdapter mBtAdapter = null;
	/**
	 * Toast texts for the three failed checks: no callback listener, no bound service, and no
	 * connected device.
	 */
	public final static String string1 = "回调接口不能为空!";
	public final static String string2 = "蓝牙服务器已经停止!";
	public final static String string3 = "蓝牙设备未连接!";

	/**
	 * Only the binding is started here; no command method works until the service callback has set
	 * mService.
	 */
	public BleTool(Context context) {
		mcontext = context;
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();// 获取默认的蓝牙适配器,如果没有适配器,返回NULL
		ServiceManager.getInstance().mContext = context;// 缓存上下文，重要
		startBLE();// 开启并绑定蓝牙服务
	}
	/**
	 * 蓝牙服务是否已绑定*/
	public boolean isHavingBle() {
		// Becomes true only once onServiceConnected has stored the service, and false again after
		// onServiceDisconnected.
		return mService == null ? false : true;
	}
	/**
	 * 启动并绑定蓝牙服务
	 * */
	public void startBLE() {// 创建对象，加载连接服务
		// Starting the service before binding it keeps the service running after this tool
		// unbinds.
		mcontext.startService(new Intent(mcontext, BLEService.class));
		Intent bindIntent = new Intent(mcontext, BLEService.class);
		mcontext.bindService(bindIntent, onService, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Shares the bound service with the rest of the program through ServiceManager, which keeps
	 * its own reference next to this instance's copy.
	 */
	private ServiceConnection onService = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((BLEService.LocalBinder) rawBinder).getService();
			// The first service that connects wins; a later bind does not replace the one already
			// held by ServiceManager.
			if (mService != null&& ServiceManager.getInstance().mService == null) {// 只启动一次加载
				ServiceManager.getInstance().mService = mService;// 蓝牙服务,静态
			}
		}
		// Clears both references, so every later command fails the service check until a new bind
		// connects.
		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
			ServiceManager.getInstance().mService = null;
		}
	};

	/**
	 * Only unbinds; the service started with startService is not stopped here.
	 */
	public void stopBLeService() {
		if (mService != null) {
			mcontext.unbindService(onService);
		}
	}

	/**
	 * 函数功能：先进入搜索模式，收到广播 开始扫描搜到BLE设备
	 * @param lis
	 *            回调接口
	 * */
	public void startScan(OnBleScanResultListener lis) {
		if (lis == null) {
			Toast.makeText(mcontext, string1, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mService == null) {
			Toast.makeText(mcontext, string2, Toast.LENGTH_SHORT).show();
			return;
		}

		// The scan listener is stored before the scan starts so that results found right away
		// already have a receiver.
		ServiceManager.getInstance().scanResult = lis;
		mService.mBleController.scan(true);
	}

	public void stopScan() {	
		if (mService == null) {
			Toast.makeText(mcontext, string2, Toast.LENGTH_SHORT).show();
			return;
		}
		mService.mBleController.scan(false);
	}

	/**
	 * Must be called before connecting or sending any command, because onConnectDevice and
	 * isDoBleWork both refuse to work while ServiceManager holds no listener.
	 */
	public void setBleListener(OnBlelistener lis) {
		if (lis == null) {
			Toast.makeText(mcontext, string1, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mService == null) {
			Toast.makeText(mcontext, string2, Toast.LENGTH_SHORT).show();
			return;
		}
		ServiceManager.getInstance().listener = lis;// 初始化监听

	}

	/**
	 * 连接指定BLE设备
	 * */
	public void onConnectDevice(String mac) {
		if (ServiceManager.getInstance().listener == null) {// 监听器不能为空
			Toast.makeText(mcontext, string1, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mService == null) {
			Toast.makeText(mcontext, string2, Toast.LENGTH_SHORT).show();
			return;
		}
		// Any running scan is stopped before the connection attempt.
		mService.mBleController.scan(false);// 停止扫描
		if (ServiceManager.getInstance().mService == null) {
			ServiceManager.getInstance().mService = mService;// 存储服务
		}
		// 连接设备，并初始化手环
		BluetoothDevice mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		// getRemoteDevice throws IllegalArgumentException when the MAC string is not a valid
		// Bluetooth address.
		ServiceManager.getInstance().mService.mBleController.connect(mDevice, false);
	}

	/**
	 * 断开蓝牙连接
	 * */
	public void disConnectDevice(final String mac) {
		if (isDoBleWork()) {
			// Runs on a new thread that waits one second, then stops scanning and disconnects, so
			// the caller returns at once.
			new Thread() {
				public void run() {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mService.mBleController.scan(false);// 停止扫描
					if (ServiceManager.getInstance().mService == null) {
						ServiceManager.getInstance().mService = mService;// 存储服务
					}
					// 断开设备
					BluetoothDevice mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
					ServiceManager.getInstance().mService.mBleController.disconnect(mDevice);
				}
			}.start();
		}
		 

	}

	/**
	 * 设置手环的时间，同步时间，以此时为准
	 * */
	public void setSyncTime() {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			byte end = 0;
			values[0] = (byte) 0x01;
			end += values[0];
			Time now = new Time();
			now.setToNow();
			// Time.month counts from 0, hence the plus one; the year is sent as years after 2000.
			int[] nowTime = { now.year - 2000, now.month + 1, now.monthDay, now.hour, now.minute, now.second };

			for (int i = 1; i <= nowTime.length; i++) {
				// n + n/10*6 turns a value below 100 into BCD: 25 becomes 25 + 2*6 = 37, which is
				// 0x25.
				values[i] = (byte) (nowTime[i - 1] + nowTime[i - 1] / 10 * 6);
				end += values[i];
			}

			// Bytes 7 to 14 are already zero in a new array; the loop writes them again and adds
			// them to the sum.
			for (int j = nowTime.length + 1; j < values.length - 1; j++) {
				values[j] = (byte) 0;
				end += values[j];
			}

			// end is a byte, so the running sum keeps only its low eight bits, as the checksum
			// needs.
			values[15] = end;
			mService.mBleController.execute(values);
		}

	}

	/**
	 * Same frame as setSyncTime(), but the month is taken as given with no plus one, so the caller
	 * passes months counted from 1.
	 */
	public void setSyncTime(int year, int month, int day, int hour, int minute, int second) {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			byte end = 0;
			values[0] = (byte) 0x01;
			end += values[0];
			int[] nowTime = { year - 2000, month, day, hour, minute, second };
			for (int i = 1; i <= nowTime.length; i++) {
				values[i] = (byte) (nowTime[i - 1] + nowTime[i - 1] / 10 * 6);
				end += values[i];
			}
			for (int j = nowTime.length + 1; j < values.length - 1; j++) {
				values[j] = (byte) 0;
				end += values[j];
			}
			values[15] = end;

			mService.mBleController.execute(values);
		}

	}

	/*
	 * 设置目标步数
	 * 
	 * @param steps 目标步数
	 */
	public void setGoalSteps(int steps) {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			byte end = 0;
			values[0] = (byte) 0x0b;
			end += values[0];
			// Splits steps into three big-endian bytes: 10000 gives 0, 39 and 16 (39*256 + 16),
			// and 70000 gives 1, 17 and 112 (65536 + 17*256 + 112).
			int value0 = steps / 256 / 256;
			int steps2 = 0;
			int steps3 = 0;
			if (value0 >= 1) {
				steps2 = (steps - value0 * 256 * 256) / 256;
				steps3 = steps - value0 * 256 * 256 - steps2 * 256;
			} else {
				steps2 = steps / 256;
				steps3 = steps - steps2 * 256;
			}
			values[1] = (byte) value0;
			end += values[1];

			values[2] = (byte) steps2;
			end += values[2];

			values[3] = (byte) steps3;
			end += values[3];

			for (int j = 4; j < values.length - 1; j++) {
				values[j] = (byte) 0;
				end += values[j];
			}
			values[15] = end;
			mService.mBleController.execute(values);
		}

	}

	/**
	 * 设置用户的基本信息，以此来精确计算手环运动的运动信息，数据丰富一点
	 * 
	 * @param userInfoResult
	 *            用户基本信息
	 */
	public void setUserInfo(PedometerUserBaseInfo userInfoResult) {
		// userInfoResult must not be null; each field is cut to one byte, so values above 255
		// wrap.
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			byte end = 0;
			values[0] = (byte) 0x02;
			values[1] = (byte) userInfoResult.sex;
			values[2] = (byte) userInfoResult.age;
			values[3] = (byte) userInfoResult.height;
			values[4] = (byte) userInfoResult.weight;
			values[5] = (byte) userInfoResult.stride;
			for (int j = 6; j < values.length - 1; j++) {
				values[j] = (byte) 0x00;
			}
			// Byte 15 is still zero here, so summing all sixteen bytes gives the sum of bytes 0 to
			// 14.
			for (int i = 0; i < values.length; i++) {
				end += values[i];
			}
			values[15] = end;
			mService.mBleController.execute(values);
		}

	}

	/**
	 * 发送手环重启命令
	 */
	public void setSoftReset() {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			byte end = 0;
			values[0] = (byte) 0x2e;
			for (int i = 1; i < values.length - 1; i++) {
				values[i] = (byte) 0x00;
			}
			for (int i = 0; i < values.length; i++) {
				end += values[i];
			}
			values[15] = end;
			mService.mBleController.execute(values);
		}

	}

	/**
	 * 设置手环的名字
	 * */
	public void setDeviceName(String deviceName) {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x3d;
			// Each char is cut to its low byte. Bytes 1..14 hold the name, so a longer one is cut to
			// 14 chars, and byte 15 is left for the checksum.
			for (int i = 0; i < deviceName.length() && i < 14; i++) {
				values[i + 1] = (byte) deviceName.charAt(i);
			}

			int maxLength = values.length;
			if (maxLength < 14) {
				for (int i = deviceName.length(); i < maxLength - 1; i++) {

					values[i + 1] = 0;
				}
			}

			// values[15] starts at zero, so adding bytes 0 to 14 into it leaves their sum; a
			// shorter name leaves the unused bytes at zero.
			for (int i = 0; i < values.length - 1; i++) {
				values[15] += values[i];
			}

			mService.mBleController.execute(values);
		}

	}

	/*
	 * 开始运动数据记录
	 */
	public void StartSportDateForTime() {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x09;
			for (int i = 1; i < values.length; i++) {
				values[i] = (byte) 0x00;
			}
			// With every other byte zero, the checksum equals the command byte.
			values[15] = (byte) 0x09;
			mService.mBleController.execute(values);
		}

	}

	/*
	 * 停止运动数据记录
	 */
	public void StopSportDateForTime() {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x0a;
			for (int i = 1; i < values.length; i++) {
				values[i] = (byte) 0x00;
			}
			values[15] = (byte) 0x0a;
			mService.mBleController.execute(values);
		}

	}

	/*
	 * 同步睡眠数据
	 */
	private void getSyncSleepDataForDay(int day) {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x43;
			values[1] = (byte) day;
			for (int i = 2; i < values.length; i++) {
				values[i] = (byte) 0x00;
			}
			for (int i = 0; i < values.length - 1; i++) {
				values[15] += values[i];// 最后一个字节为校验和
			}
			mService.mBleController.execute(values);
		}

	}

	/*
	 * 同步运动数据
	 */
	private void getSyncSportDataForDay(int day) {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x07;
			values[1] = (byte) day;
			for (int i = 2; i < values.length; i++) {
				values[i] = (byte) 0x00;
			}
			for (int i = 0; i < values.length - 1; i++) {
				values[15] += values[i];// 最后一个字节为校验和
			}
			mService.mBleController.execute(values);
		}

	}

	/**
	 * Chains two requests: the sport request goes out first, and only its success reply triggers
	 * the sleep request, whose reply is turned into ShowData for the listener.
	 */
	public void getSyncDataForDay(final int day) {
		if (isDoBleWork()) {
			//判断开启获取的时候和主动同步的时候数据返回的方式不同)
			        ResolveData.SyncData = true;
					ResolveData.getSyncTime = false;
					
					// Installed before the sport request is sent so the callback is in place when
					// the replies come back.
					ServiceManager.getInstance().lis = new ServiceManager.onBleSyncDataForDay() {
						public void getSportDataForDay(int ack) {// 0-成功 1-无数据 2-失败
							// Any other ack value falls to default, so nothing reaches the
							// listener for that day.
							switch (ack) {
							case 0:
								// The sleep request is sent on its own thread, so isDoBleWork may
								// toast from off the main thread.
								new Thread() {
									public void run() {
										getSyncSleepDataForDay(day);// 发送消息，获取睡眠数据
									}
								}.start();
								break;
							case 1:
								ServiceManager.getInstance().listener.returnBleAllDataForDay(1, null);
								break;

							default:
								break;
							}
						}

						public void getSleepDataForDay(ActivityData ack) {
							if (ack != null) {

								ShowData sd = new ShowData();
								sd.year = ack.year;
								sd.month = ack.month;
								sd.day = ack.day;
								sd.dayspadd = ack.dayspadd;
								sd.activityTime =ack.activityTime;
								// Values from the band are scaled here: calories and distance by
								// 10, and sleepTime and both sleep-stage values by 15, so a
								// sleepTime of 4 becomes 60.
								sd.calories = ack.calories*10;
								sd.distance = ack.distance*10;
								sd.sleepTime =ack.sleepTime*15;
								sd.steps = ack.steps;
								sd.value = DataUtils.getSleepValue(ack.slept, ack.sleepTime);
								sd.depthsleeptime = DataUtils.getDepthValue(ack.slept, ack.sleepTime)*15;
								sd.shallowsleeptime = DataUtils.getShallowValue(ack.slept, ack.sleepTime)*15;
								
								
								 System.out.println(sd.toString());
								
								
								if (ServiceManager.getInstance().listener != null) {
									ServiceManager.getInstance().listener.returnBleAllDataForDay(0, sd);
								}
							} else {
								// A null sleep record is reported like an empty day, with code 1
								// and no data.
								ServiceManager.getInstance().listener.returnBleAllDataForDay(1, null);
							}

						}

					};

					
					 // The sport request is the first step of the chain; the callbacks above carry
					 // on from its reply.
					 new Thread() {
						public void run() {
							getSyncSportDataForDay(day);// 发送消息，获取运动数据
						}
					  }.start();
					 
					
		}
		

	};

	/**
	 * 设置时间模式
	 * 
	 * @param
	 *            0：12小时模式 1：24小时模式
	 * */
	public void setTimeMode(int timeModel) {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x37;
			values[1] = (byte) timeModel;
			for (int i = 2; i < values.length; i++) {
				values[i] = (byte) 0x00;
			}
			// Only bytes 0 and 1 can be non-zero, so their sum is the whole checksum.
			values[15] = (byte) (values[0] + values[1]);
			mService.mBleController.execute(values);
		}

	}

	/**
	 * 删除手环天数据,每次删除一天
	 * @param day 要删除的天
	 */
	public void deleteDay(int day) {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x04;
			// day is cut to one byte; the same holds for the day parameters of the other request
			// methods.
			values[1] = (byte) day;
			for (int i = 2; i < values.length; i++) {
				values[i] = (byte) 0x00;
			}
			values[15] = (byte) (values[0] + values[1]);
			mService.mBleController.execute(values);
		}

	}

	/**
	 * 获取前一天到前七天目标达成率 0是今天，1是昨天
	 */
	public void getDayGoalRate(int day) {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x08;
			values[1] = (byte) day;
			for (int i = 2; i < values.length; i++) {
				values[i] = (byte) 0x00;
			}
			values[15] = (byte) (values[0] + values[1]);
			mService.mBleController.execute(values);
		}

	}

	/**
	 * 获取手表里的时间信息
	 */
	public void getDeviceForTime() {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x41;
			for (int i = 1; i < values.length; i++) {
				values[i] = (byte) 0x00;
			}
			// All parameter bytes are zero, so the checksum is the command byte itself.
			values[15] = values[0];
			mService.mBleController.execute(values);
		}

	}

	/**
	 * 获取手表里的用户信息
	 */
	public void getUserInfo() {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x42;
			for (int i = 1; i < values.length; i++) {
				values[i] = (byte) 0x00;
			}
			values[15] = values[0];
			mService.mBleController.execute(values);
		}

	}

	/**
	 * 获取手表里的目标步数
	 */
	public void getGoalSteps() {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x4B;
			for (int i = 1; i < values.length; i++) {
				values[i] = (byte) 0x00;
			}
			values[15] = values[0];// 最后一个字节为校验和
			mService.mBleController.execute(values);
		}

	}

	/**
	 * 设置震动信号间隔,1~10之间
	 * */
	public void setSetVibrationSignal(int timeSpan) {
		if (isDoBleWork()) {
			// Clamps the interval into 1 to 10: 15 is sent as 10 and 0 as 1.
			if (timeSpan > 10)
				timeSpan = 10;
			if (timeSpan<1)
				timeSpan=1;
			byte[] values = new byte[16];
			values[0] = (byte) 0x36;
			values[1] = (byte) timeSpan;
			for (int i = 2; i < values.length; i++) {
				values[i] = (byte) 0x00;
			}
			values[15] = (byte) (values[0] + values[1]);// 最后一个字节为校验和
			mService.mBleController.execute(values);
		}

	}

	/*
	 * 设置闹钟 编号，启用标志，时分，星期
	 */
	public void setClock(ClocKDate cd) {
		// cd.weeks needs at least seven entries, or the array access throws; each entry is sent as
		// its own byte.
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x23;
			values[1] = (byte) cd.number;
			values[2] = (byte) cd.type;
			// Packs the hour as BCD: 23 becomes 2*16 + 3 = 35, which is 0x23.
			values[3] = (byte) (cd.hour / 10 * 16 + cd.hour % 10);
			values[4] = (byte) (cd.minute / 10 * 16 + cd.minute % 10);

			values[5] = (byte) cd.weeks[0];
			values[6] = (byte) cd.weeks[1];
			values[7] = (byte) cd.weeks[2];
			values[8] = (byte) cd.weeks[3];
			values[9] = (byte) cd.weeks[4];
			values[10] = (byte) cd.weeks[5];
			values[11] = (byte) cd.weeks[6];
			for (int j = 12; j < values.length; j++)
				values[j] = (byte) 0;

			for (int i = 0; i < values.length - 1; i++) {
				values[15] += values[i];// 最后一个字节为校验和
			}
			mService.mBleController.execute(values);
		}

	}

	/**
	 * 获取闹钟
	 */
	public void getClock(int number) {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x24;
			values[1] = (byte) number;
			for (int i = 2; i < values.length; i++) {
				values[i] = (byte) 0x00;
			}
			values[15] = (byte) (values[0] + values[1]);// 最后一个字节为校验和
			mService.mBleController.execute(values);
		}

	}

	/**
	 * 设置手表运动时间提醒
	 * */
	public void setMontionTime(MontionTime mt) {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x25;
			values[1] = (byte) (mt.startHour / 10 * 16 + mt.startHour % 10);
			values[2] = (byte) (mt.startminute / 10 * 16 + mt.startminute % 10);
			values[3] = (byte) (mt.endHour / 10 * 16 + mt.endHour % 10);
			values[4] = (byte) (mt.endminute / 10 * 16 + mt.endminute % 10);
			// With entries of 0 or 1, week[k] sets bit k: week = {1,0,1,0,0,0,0} gives 1 + 4 = 5.
			values[5] = (byte) (mt.week[0] * 1 + mt.week[1] * 2 + mt.week[2] * 4 + mt.week[3] * 8 + mt.week[4] * 16
					+ mt.week[5] * 32 + mt.week[6] * 64);// 星期位掩码
			// timespan is cut to one byte, unlike the BCD time fields above.
			values[6] = (byte) mt.timespan;

			for (int i = 7; i < values.length; i++) {
				values[i] = (byte) 0x00;
			}
			for (int i = 0; i < values.length - 1; i++) {
				values[15] += values[i];

			}
			mService.mBleController.execute(values);
		}

	}

	/**
	 * 获取闹钟设置的运动提醒
	 */
	public void getMontionTime() {
		if (isDoBleWork()) {
			byte[] values = new byte[16];
			values[0] = (byte) 0x26;
			for (int i = 1; i < values.length; i++) {
				values[i] = (byte) 0x00;
			}
			values[15] = values[0];
			mService.mBleController.execute(values);
		}

	}
	/**
	 * 单次获取蓝牙数据
	 */
	public void getDataForDay(final int day){
		// Sets the two ResolveData flags the opposite way from getSyncDataForDay and sends only
		// the sleep request, without installing the day callbacks.
		if (isDoBleWork()) {
			//判断开启获取的时候和主动同步的时候数据返回的方式不同)
	        ResolveData.SyncData = false;
			ResolveData.getSyncTime = true;
			  new Thread() {
					public void run() {
						getSyncSleepDataForDay(day);// 发送消息，获取睡眠数据
					}
			 }.start();
		}
		
	}

	/**
	 * 判断是否监听回调，并且指定有蓝牙设备连接
	 * */
	private boolean isDoBleWork() {
		// The checks run in order: listener, then service and controller, then device; the first
		// one that fails picks the toast.
		if (ServiceManager.getInstance().listener == null) {
			toast(string1);
			return false;
		} else {
			if (mService == null || mService.mBleController == null) {// 判断服务是否已经启动
				toast(string2);
				return false;
			} else {
				// ServiceManager.mDevice is read as the connection state, and a null device also
				// marks the Bluetooth connection as down.
				if (ServiceManager.mDevice == null) {
					// 当断开之后，蓝牙显示连接失败
					ServiceManager.isBluetoothConnection = false;
					toast(string3);
					return false;
				}
				return true;
			}
		}

	}

	/** isDoBleWork also runs on the threads that send the day's requests, so its toasts go to the main thread. */
	private void toast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(mcontext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

}

package com.norneren.client.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.norneren.client.service.handle.RefreshChildrenHandle;
import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A queue worker like HealthService. A broadcast starts or stops a timer, and each tick queues a
 * RefreshChildrenHandle.
 */
public class LemiService extends Service implements Runnable {

	public static final String CMD_RUN_GET_CHILDREN_INFO = "CMD_RUN_GET_CHILDREN_INFO";
	private final String TAG = LemiService.class.getSimpleName();
	public static ArrayList<Runnable> allTask = new ArrayList<Runnable>();
	public boolean isrun = true;
	/**
	 * 1 * 60 * 1000 = 60000 ms: the first refresh comes after one minute and then repeats every
	 * minute.
	 */
	private int mPeriod = 1 * 60 * 1000;
	/**
	 * Null until the first start broadcast, and reset to null on stop.
	 */
	private Timer mTimer ;
	
	// 指令接收
	public static final String LemiService_Action = "com.norneren.client.service.LemiService";
	public BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (LemiService_Action.equals(intent.getAction())){
				LogUtil.d(TAG, "收到通知了");
				// A true extra schedules the refresh; a false or missing extra cancels it. A
				// cancelled Timer cannot schedule again, so it is discarded and a new one is built
				// on the next start. Each further true broadcast adds another repeating task to
				// the same timer.
				if (intent.getBooleanExtra(CMD_RUN_GET_CHILDREN_INFO, false)){
					if (mTimer == null)
						mTimer = new Timer();
					mTimer.schedule(new MyTimerTask(), mPeriod, mPeriod);
					LogUtil.d(TAG, "开始获取孩子们的信息");
				}else{
					if (mTimer != null)
						mTimer.cancel();
					mTimer = null;
					LogUtil.d(TAG, "停止获取孩子们的信息");
				}
			}
		}
	};

	public static void newTask(Runnable task) {
		synchronized (allTask) {
			allTask.add(task);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "oncreate");
		isrun = true;
		Thread t = new Thread(this);
		t.start();
		
		IntentFilter updateFilter = new IntentFilter();
		updateFilter.addAction(LemiService_Action);
		registerReceiver(cmdReceiver, updateFilter);
		
	}

	@Override
	public void onDestroy() {
		if(mTimer!= null){
			mTimer.cancel();
			mTimer = null;
		}
		LogUtil.d(TAG, "onDestroy");
		isrun = false;
		if(cmdReceiver!= null){
			unregisterReceiver(cmdReceiver);
		}
		super.onDestroy();
	}

	public void run() {
		LogUtil.d(TAG, "run");
		while (isrun) {
			Runnable lastTask = null;
			synchronized (allTask) {
				if (allTask.size() > 0) {
					// Drains the whole queue in one pass, in insertion order, removing each task
					// after it runs.
					Iterator<Runnable> iterator = allTask.iterator();
					while(iterator.hasNext()){
						lastTask = iterator.next();
						try {
							lastTask.run();
						} catch (RuntimeException e) {
							LogUtil.d(TAG, e);
						}
						iterator.remove();
					}
				}
			}
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				LogUtil.d(TAG, e);
			}
		}
	}
	
	private class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			LogUtil.d(TAG, "new refresh children handle");
			newTask(new RefreshChildrenHandle());
		}
	};

}

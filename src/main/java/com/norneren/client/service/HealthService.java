package com.norneren.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A worker thread takes at most one queued task per second. The timer puts the most recently run
 * task back on the queue every ten minutes.
 */
public class HealthService extends Service implements Runnable {

	private final String TAG = HealthService.class.getSimpleName();
	public static ArrayList<Runnable> allTask = new ArrayList<Runnable>();
	public boolean isrun = true;
	/**
	 * 10 * 60 * 1000 = 600000 ms, or ten minutes. It is used as both the first delay and the
	 * repeat period.
	 */
	private int mPeriod = 10 * 60 * 1000;
	/**
	 * The timer runs as a daemon, so it does not keep the process alive.
	 */
	private Timer mTimer = new Timer(true);

	private Runnable lastTask = null;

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
		mTimer.schedule(mTimerTask, mPeriod, mPeriod);

	}

	@Override
	public void onDestroy() {
		mTimer.cancel();
		LogUtil.d(TAG, "onDestroy");
		isrun = false;
		super.onDestroy();
	}

	public void run() {
		LogUtil.d(TAG, "run");
		while (isrun) {
			synchronized (allTask) {
				if (allTask.size() > 0) {
					// A task is removed before it runs. A backlog of N tasks takes about N seconds
					// to drain.
					lastTask = allTask.remove(0);
					try {
						lastTask.run();
					} catch (RuntimeException e) {
						LogUtil.d(TAG, e);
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

	// 定时重新执行上一个任务
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			LogUtil.d(TAG, "new refresh Health handle");
			if (lastTask != null) {
				newTask(lastTask);
			}
		}
	};

}

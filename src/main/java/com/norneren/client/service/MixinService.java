/*
 * Android service that, once created, runs its own thread draining a static, shared queue of
 * Runnables one at a time, pausing one second after each pass. Any thread can enqueue work through
 * newTask. It also hands out a lazily built static pool of 50 threads, which shutDownThreadPool
 * stops. Binding is not supported, since onBind returns null.
 */
package com.norneren.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MixinService extends Service implements Runnable{

	private static ExecutorService pool;

	public static ArrayList<Runnable> allTask = new ArrayList<Runnable>();
	
	public boolean isrun = true;
	
	/*
	 * 增加新的任务
	 */
	public static void newTask(Runnable r)
	{
		synchronized(allTask)
		{
			allTask.add(r);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		isrun = true;
		Thread th = new Thread(this);
		th.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The worker thread sees this only at its next loop check, so it finishes the current task
		// and sleep first.
		isrun = false;
	}

	@Override
	public void run() {
		while(isrun)
		{
			synchronized(allTask)
			{
				if(allTask.size()>0)
				{
					// The task runs while the queue lock is held, so newTask callers wait until it
					// returns; a RuntimeException is swallowed so the loop keeps going.
					Runnable rr = allTask.remove(0);
					try{
						rr.run();
					}catch(RuntimeException e){}
				}
			}
			try{
				// One task at most per second: ten queued tasks take about ten seconds to drain.
				Thread.sleep(1000);
			}catch(Exception e){}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static ExecutorService getThreadPool() {
		if(pool==null)
		{
			// Built on the first call only; later calls return the same executor.
			pool = Executors.newFixedThreadPool(50);
		}
		return pool;
	}

    public static void shutDownThreadPool() {
        if (pool!=null)
        {
            pool.shutdown();
        }
    }

}

/*
 * Wraps a bound BandBLEService in blocking calls for a wristband app. The constructor binds the
 * service and registers a receiver for its connection broadcasts. Each command first checks that
 * the service is bound and in state 2, and throws NoConnectException otherwise. Query methods send
 * a request and start a 5-second timer with syncTimeOut. They then spin until the service's result
 * field is filled or the timer clears isrunning, read the result, and reset the field to null so
 * the next query waits for a fresh reply. scanDevice uses the same wait once or twice to find and
 * pair a band.
 */
package com.selmemex.band.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.selmemex.band.service.BandBLEService;

import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WristbandSDK {
	/**
	 * Null until onServiceConnected runs, which happens asynchronously after bindService, so calls
	 * made right after construction see null and fail the connection check.
	 */
	private BandBLEService mService = null;
	private Context mContext = null;
	private final String tag = "WristbandSDK";
	/**
	 * While true, keeps the specific-mac wait in scanDevice going past the timeout.
	 */
	private boolean isConnecting = false;
	public static final String ACTION_RECEIVED_PRESS_KEY = "action_received_press_key";
	
	/**
	 * Holds the single task that clears isrunning; a new Timer replaces it on each syncTimeOut
	 * call.
	 */
	private Timer time_out;
	
	/**
	 * Binding completes asynchronously, so the service is not yet usable when the constructor
	 * returns.
	 */
	public WristbandSDK(Context context){
		mContext = context;
		initServiceConnection();
		initBroadcastReceiver();
	}
	
	private void initServiceConnection(){
		Intent bindIntent = new Intent(mContext, BandBLEService.class);
		// BIND_AUTO_CREATE creates the service if needed and keeps it alive while this binding
		// lasts.
		mContext.bindService(bindIntent, myServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection myServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only when the bound service returns its LocalBinder in this process.
			mService = ((BandBLEService.LocalBinder)service).getService();
		}
		
	};
	
	private BroadcastReceiver myBLEBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the connect-fail, disconnected and services-discovered broadcasts have an
			// effect, and that effect is only logging; device-found and connected match but do
			// nothing.
			if(action.equals("com.selmemex.max.bluetooth.le.ACTION_DEVICE_FOUND")) {
				
			} else if (action.equals("com.selmemex.max.bluetooth.le.ACTION_GATT_CONNECTED")) {
				
			} else if (action.equals(
					"com.selmemex.max.bluetooth.le.ACTION_GATT_CONNECTED_FAIL")) {
				Log.i(tag, "connect fail");
			} else if (action.equals("com.selmemex.max.bluetooth.le.ACTION_GATT_DISCONNECTED")) {
				Log.i(tag, "disconnected");
			} else if (action.equals(
					"com.selmemex.max.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED")) {
				Log.i(tag, "connect success");
			}
		}
	};
	
	private void initBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.selmemex.max.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.selmemex.max.bluetooth.le.ACTION_GATT_CONNECTED_FAIL");
		intentFilter.addAction("com.selmemex.max.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.selmemex.max.bluetooth.le.ACTION_DEVICE_FOUND");
		intentFilter.addAction("com.selmemex.max.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");

		// Stays registered until disconnectDevice(true) unregisters it.
		mContext.registerReceiver(myBLEBroadcastReceiver, intentFilter);
	}
	
	/**
	 * Returns the service's mac reply, or an empty object when there is no service, the state is
	 * 2, or the device map is empty; if a wait times out before getMac is set, it returns null.
	 */
	public JSONObject scanDevice(String mac){
		JSONObject objectMac=new JSONObject();
		// A null service also reaches the else branch, so it is logged as an existing connection.
		if(mService!=null&&mService.getConnectionState()!=2){
			Log.i(tag,"start scan device: "+mac);
			mService.setMacBounded(mac);
			mService.scan(false);
			mService.scan(true);
			if(mac==null){//查找任意band
				// With no mac, the loop below always runs the full 5 seconds, so the scan can fill
				// the device map before a device is connected.
				syncTimeOut();
				while(isrunning){
				}
				Map<String, Integer> deviceMap=mService.getDeviceMap();
				if(deviceMap!=null&&deviceMap.size()>0){
					// connectDevice is called only after devices were found; a second 5-second
					// wait then covers pairing, so this path can block for about 10 seconds.
					mService.connectDevice();
					syncTimeOut();
					while(mService.getMac()==null&&isrunning){
						
					}
					objectMac=mService.getMac();
				}
			}else{//查找指定band
				syncTimeOut();
				// Unlike the any-band path, this loop ends as soon as getMac is set.
				while(mService.getMac()==null&&(isrunning||isConnecting)){//直到获得配对消息
				}
				objectMac=mService.getMac();
			}
			// Both are cleared so the next scan neither targets this mac nor returns this reply.
			mService.setMacBounded(null);
			mService.setMac(null);
		}else{
			Log.i(tag,"already connceted a device");
		}
		if(mService!=null){
			// Scanning is stopped on every path, including the already-connected one.
			mService.scan(false);
		}
		return objectMac;
	}
	
	/**
	 * With isDestroy true the binding and receiver are released and the instance cannot be used
	 * again; a second true call would unbind and unregister things no longer held, which Android
	 * rejects with an exception.
	 */
	public void disconnectDevice(boolean isDestroy) {
		if (mService != null) {
			mService.scan(false);
			mService.disconnect();
		}
		if(isDestroy){
			mContext.unbindService(myServiceConnection);
			mContext.unregisterReceiver(myBLEBroadcastReceiver);
		}
	}
	
	public void setDateTime(Calendar cal) throws NoConnectException {
		// This guard is the same in every command below: a null service or any state other than 2
		// throws before anything is sent to the band.
		if (mService == null||mService.getConnectionState()!=2) {
			throwsNoConnectException();
			return;
		}
		mService.set_date_time(mContext, cal);
	}
	
	public void setAlarm(int alarm_hour, int alarm_minute, int alarm_repeat) throws NoConnectException {
		if (mService == null||mService.getConnectionState()!=2) {
			throwsNoConnectException();
			return;
		}
		mService.set_alarm(mContext, alarm_hour, alarm_minute, alarm_repeat);
	}
	
	public void setDayMode(int hour_begin, int hour_end) throws NoConnectException {
		if (mService == null||mService.getConnectionState()!=2) {
			throwsNoConnectException();
			return;
		}
		mService.set_day_mode(mContext, hour_begin, hour_end);
	}
	
	public void setProfile(double height, double weight, int gender) throws NoConnectException {
		if (mService == null||mService.getConnectionState()!=2) {
			throwsNoConnectException();
			return;
		}
		mService.set_profile(mContext, height, weight, gender);
	}
	
	public void setTarget(int goalStep) throws NoConnectException {
		if (mService == null||mService.getConnectionState()!=2) {
			throwsNoConnectException();
			return;
		}
		mService.set_target(mContext, goalStep);
	}
	
	public void setLostMode(int type) throws NoConnectException {
		if (mService == null||mService.getConnectionState()!=2) {
			throwsNoConnectException();
			return;
		}
		mService.set_lost_mode(mContext, type);
	}
	
	
	
	public void writeCallReminder(String number) throws NoConnectException {
		if (mService == null||mService.getConnectionState()!=2) {
			throwsNoConnectException();
			return;
		}
		mService.write_call_reminder(mContext, number);
	}
	
	public void writeCallTermination() throws NoConnectException {
		if (mService == null||mService.getConnectionState()!=2) {
			throwsNoConnectException();
			return;
		}
		mService.write_call_termination(mContext);
	}
	
	//设置拍照模式
	public JSONObject setCamera(int type) throws NoConnectException {
		JSONObject result=new JSONObject();
		if (mService == null||mService.getConnectionState()!=2) {
			throwsNoConnectException();
			return result;
		}
		// Sends the request, then waits up to 5 seconds for getScreen; a timeout returns null
		// rather than the empty object.
		mService.write_camera(mContext, type);
		syncTimeOut();
		while(mService.getScreen()==null&&isrunning){
		}
		result = mService.getScreen();
		// Reset so the next call does not return this stale reply at once.
		mService.setScreen(null);
		return result;
	}
	
	//获取beacon uuid
	public JSONObject getID() throws NoConnectException {
		JSONObject zoon=new JSONObject();
		if (mService == null||mService.getConnectionState()!=2) {
			throwsNoConnectException();
			return zoon;
		}
		mService.get_beacon_zoon(mContext);
		syncTimeOut();
		while(mService.getZoon()==null&&isrunning){
		}
		// After a timeout this is null, not the empty object built above.
		zoon = mService.getZoon();
		mService.setZoon(null);
		return zoon;
	}
	
	//获取活动数量
	public JSONObject getActivityCount() throws NoConnectException {
		JSONObject activityCount=new JSONObject();
		if (mService == null||mService.getConnectionState()!=2) {
			throwsNoConnectException();
			return activityCount;
		}
		mService.get_activity_count(mContext);
		syncTimeOut();
		while(mService.getActivityCount()==null&&isrunning){
		}
		activityCount = mService.getActivityCount();
		// Clearing the field makes the next count request wait for its own reply.
		mService.setActivitCount(null);
		return activityCount;
	}
	
	//获取活动数据
	public JSONObject getActivityBySn(int sn,int hour) throws NoConnectException {
		JSONObject activityDataList=new JSONObject();
		if (mService == null||mService.getConnectionState()!=2) {
			throwsNoConnectException();
			return activityDataList;
		}
		mService.get_activity_by_sn(mContext, sn, hour);
		syncTimeOut();
		// Waits on the activity-data field, with the same 5-second limit and null-on-timeout
		// result.
		while(mService.getActivityData()==null&&isrunning){
		}
		activityDataList = mService.getActivityData();
		mService.setActivityData(null);
		return activityDataList;
	}
	
	//超时操作
	private volatile boolean isrunning = false;
	/**
	 * isrunning is volatile so the spin loops on the caller's thread see the Timer thread's write
	 * of false.
	 */
	private void syncTimeOut(){
		// 启动超时任务
		if (time_out != null) {
			// Cancelling the previous timer stops an older task from clearing isrunning in the
			// middle of this new wait.
			time_out.cancel();
			time_out.purge();
			time_out = null;
		}
		// Set before scheduling, so a waiter never sees false left over from an earlier run.
		isrunning=true;
		time_out = new Timer();
		TimerTask tTask;
		tTask = new TimerTask() {
			@Override
			public void run() {
				isrunning=false;
			}
		};
		// Runs once after 5000 ms: called at t=0, a loop still waiting at t=5000 ms exits on its
		// next check.
		time_out.schedule(tTask, 5000);
	}
	
	/**
	 * Always throws, so the return after each call site is never reached.
	 */
	public static void throwsNoConnectException() throws NoConnectException{
		throw new NoConnectException("no connect, please connect to your band first");
	}
}

/*
 * Reacts to system broadcasts by writing 16-byte commands to the pedometer through the
 * application's BLE controller. An SMS with message reminders on sends a type-1 notice and a
 * vibration, and a low battery with the alarm on sends a battery command. A ringing phone with
 * call reminders on starts a call notice that repeats every four seconds. Each path checks that
 * the application service exists before its first send. The static incomingFlag links the ringing
 * state to the repeat loop.
 */
package com.solmeLia.lib.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solmeLia.lib.bluetooth.YHService;

public class TelephoneStateBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "YHBroadcastReceiver";
	/**
	 * Static so the delayed repeat and later broadcasts see the same value; RINGING sets it, while
	 * outgoing calls, OFFHOOK and IDLE clear it.
	 */
	private static boolean incomingFlag = false;
	private static String incoming_number = null;
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public static final String BATTERY_RECEIVED_ACTION = "android.intent.action.BATTERY_LOW";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "intent.getAction() == " + intent.getAction());
		if (intent.getAction().equals(SMS_RECEIVED_ACTION)) { // 获取到信息
            if (SystemData.getIncomingMessage()){
                if(YHApplication.getInstance().mService != null) {
                	Log.e(TAG, "Message :");
                	 execute(1);
                	 vibration();
                }
            }
		}
		if (intent.getAction().equals(BATTERY_RECEIVED_ACTION)) { // 电量不足
			if (SystemData.getElectricityAlarm()){
				 if(YHApplication.getInstance().mService != null) {
					 Log.e(TAG, "Battery :");
	                 batteryAlarm();
	             }
			}
		}
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			incomingFlag = false;
			String phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.i(TAG, "call OUT:" + phoneNumber);
		} else {
			// Every action other than an outgoing call, including SMS and low battery, reaches
			// here and acts on the current call state.
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				incomingFlag = true;
				incoming_number = intent.getStringExtra("incoming_number");
				Log.e(TAG, "call In No == :" + incoming_number);
				if (SystemData.getIncomingTelegram()){
                    if(YHApplication.getInstance().mService != null) {
                    	incomingTelephone();
                    }
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				incomingFlag = false;
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				incomingFlag = false;
				break;
			}
		}
	}

	private void incomingTelephone() {
		execute(0);
		vibration();
		// Created inside onReceive, which runs on the main thread, so the repeat runs on the main
		// looper and stops once incomingFlag is cleared.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (incomingFlag) {
					 incomingTelephone();
				}
			}
		}, 4000);// 每隔4秒钟重复提醒
	}

    private void execute(int type){
        byte[] data = new byte[16];
        data[0] = (byte) 0x4D;
        data[1] = (byte) type;// 0 来电, 1 短信
        for(int i=2;i<15;i++){
            data[i]= 0x00;
        }
        // The checksum is the sum of the first two bytes masked to eight bits, e.g. 0x4D + 1 =
        // 0x4E for an SMS.
        data[15]= (byte) ((data[0] + data[1]) & 0xFF);
        YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, data);
    }
    
    private void vibration(){
    	byte[] data = new byte[16];
        data[0] = (byte) 0x36;
        data[1] = (byte) 0x04;
        for(int i=2;i<15;i++){
            data[i]= 0x00;
        }
        data[15]= (byte) ((data[0] + data[1]) & 0xFF);
        YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, data);
    }
    
    private void batteryAlarm(){
    	byte[] data = new byte[16];
        // Only the first byte is non-zero, so the checksum at byte 15 comes out as 16.
        data[0] = 16;
        for(int i=1;i<15;i++){
            data[i]= 0x00;
        }
        data[15]= (byte) ((data[0] + data[1]) & 0xFF);
        YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, data);
    }
}

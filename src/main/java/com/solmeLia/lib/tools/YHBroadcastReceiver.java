/*
 * Reacts to system Bluetooth broadcasts by updating the shared device state in YHApplication. It
 * warns when discovery ends with no devices listed, forgets the chosen device when its bond is
 * removed, and marks the link disconnected when the adapter turns off. The three action checks are
 * separate if statements, and each broadcast matches at most one of them.
 */
package com.solmeLia.lib.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class YHBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = "YHBroadcastReceiver";
  

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        //获取设备列表消息
        if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            if (YHApplication.deviceList.size() == 0) {
                Toast.makeText(YHApplication.getInstance(), "No Device!", Toast.LENGTH_LONG).show();
            }
        }

        /*为了查看绑定设备消息*/
        if  (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)){   
        int devState;
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);   
        devState  = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
        Log.d(TAG,"BluetoothDevice.ACTION_BOND_STATE_CHANGED");   
        //BluetoothDevice.BOND_NONE取消配对/未配对
        if (device.equals(YHApplication.mDevice) && devState == BluetoothDevice.BOND_NONE) {
            YHApplication.mDevice=null;
        }
     }
        
      //蓝牙打开关闭状态消息
        if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED"))  {   
        	 // The string literal is the value of BluetoothAdapter.ACTION_STATE_CHANGED; only
        	 // STATE_OFF is handled, and other states pass through the switch unchanged.
        	 int state = intent.getIntExtra(
                     BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
         Log.d(TAG,
                 "BluetoothAdapter.ACTION_STATE_CHANGED" + "state is" + state);
         switch (state) {
            	 /*关闭蓝牙时把mdevice设置为空*/
             case BluetoothAdapter.STATE_OFF:
            	 YHApplication.mDevice = null;
            	 YHApplication.mState = YHApplication.HRP_PROFILE_DISCONNECTED;
            	 break;
        }
    }
}   
}

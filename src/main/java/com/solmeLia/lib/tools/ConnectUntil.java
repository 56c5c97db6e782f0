/*
 * Keeps a Context and the default Bluetooth adapter, which stays null until connectPomter is
 * called.
 */
package com.solmeLia.lib.tools;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class ConnectUntil {
	
	public BluetoothAdapter mBtAdapter = null;
	public Context context;
	
	public ConnectUntil(Context c)
	{
		context = c;
	}
	
	public void connectPomter()
	{
		// getDefaultAdapter returns null on devices without Bluetooth.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	}
}

/*
 * Listens for call state changes and passes every state straight to the default PhoneStateListener
 * handling.
 */
package com.solmeLia.lib.tools;

import android.telephony.PhoneStateListener;

public class MyPhoneStateListener extends PhoneStateListener {

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {

		default:
			super.onCallStateChanged(state, incomingNumber);
			break;
		}
	}

}

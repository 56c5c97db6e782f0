/*
 * Shows the static IMEI help layout, with the inherited back action and gesture handling attached
 * to three of its views. It reports the screen to the analytics agent under the version key joined
 * with this class's simple name, as a start and end pair across onResume and onPause.
 */
package com.norneren.client.ui;

import android.os.Bundle;

import com.norneren.client.R;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

public class IMEIHelpActivity extends LemiActivity {

	private String TAG = IMEIHelpActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imeihelp);
		setBackEvent();
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.rl);
		setGuestureEvent(this, R.id.sv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}

}

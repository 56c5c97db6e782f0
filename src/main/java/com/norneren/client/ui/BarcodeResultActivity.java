/*
 * Shows the scanned text, passed in the "result" intent extra, in one text view, and closes when
 * its back handler runs.
 */
package com.norneren.client.ui;

import android.os.Bundle;
import android.view.View;

import com.norneren.client.R;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

/**
 * 扫码获取信息结果界面
 */
public class BarcodeResultActivity extends LemiActivity {
	private String TAG=BarcodeResultActivity.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcoderesult);
		setContentResult();
		setGuestureEvent(this,R.id.parentframe);
	}
	
	private void setContentResult() {
		String result=getIntent().getStringExtra("result");
		setItemText(R.id.tv_result,result);
	}

	/**
	 * Public with a View parameter, the form Android requires for a layout onClick handler; it
	 * only finishes the screen.
	 */
	public void backEvent(View v){
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page timing is paired between onResume and onPause.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onPause(this);
	}
	
}

package com.norneren.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 退出程序：closeAll以CLEAR_TOP启动本界面，其上的界面随之关闭，本界面再关闭自己
 */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finish();
	}
}

/*
 * Shows a static layout with a back action and reports each visit under a fixed analytics page
 * key. The same key is passed to page start in onResume and to page end in onPause, which lets the
 * analytics agent pair the two calls.
 */
package com.norneren.client.ui;

import android.os.Bundle;

import com.norneren.client.R;
import com.umeng.analytics.MobclickAgent;

public class WeChatCommonActivity extends LemiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_commoncode);
		setBackEvent();

	}

	@Override
	protected void onResume() {
		
		super.onResume(); 
		
		MobclickAgent.onPageStart("mxparent_wechat_common_number");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(WeChatCommonActivity.this,"mxparent_wechat_common_number");
		}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		MobclickAgent.onPageEnd("mxparent_wechat_common_number");
		MobclickAgent.onPause(this);
		}

}

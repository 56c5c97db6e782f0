/*
 * Shows the disclaimer text, bundled as a local HTML asset, in a WebView under a fixed title. A
 * loading view stays visible until the page finishes loading or fails. Clicked links are not
 * followed, so the view never leaves the disclaimer. Page visits are reported to Umeng analytics
 * from onResume and onPause.
 */
package com.norneren.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

public class DisclaimerActivity extends Activity {
	private View mLoadingView;
	private ImageView mBack;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		TextView textView = (TextView) findViewById(R.id.title);
		mLoadingView = findViewById(R.id.ly_loading);
		mBack = (ImageView)findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		textView.setText(R.string.about_disclaimer);
		setAgreementEvent();
	}
	
	private void setAgreementEvent() {
		try {
			WebView webView = (WebView) findViewById(R.id.webview);
			// The page loads from the APK's assets, so it needs no network.
			webView.loadUrl("file:///android_asset/disclaimer.htm");
			webView.setWebViewClient(new disclaimerWebViewClient());
		} catch (Exception e) {
			LogUtil.d("mx",e);
		}
	}
	
	private class disclaimerWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels every navigation started from inside the page.
            return true;
        }
        
        @Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the loading view once the page has loaded.
			mLoadingView.setVisibility(View.GONE);
		}
        

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			String loadError = getResources().getString(
					R.string.sorry_failed_to_load_please_check_the_network_connection);
			// Replaces the page body with the localized error text through a JavaScript URL, and
			// hides the loading view so the message is visible.
			view.loadUrl("javascript:document.body.innerHTML=\"" + loadError + "\"");
			mLoadingView.setVisibility(View.GONE);
		}
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// The start and end calls use the same key, register_disclaimer, so the page time pairs
    	// up.
    	MobclickAgent.onPageStart(UmengEventKey.register_disclaimer); //统计页面
    	MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.register_disclaimer);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd(UmengEventKey.register_disclaimer);
        MobclickAgent.onPause(this);
    }
}

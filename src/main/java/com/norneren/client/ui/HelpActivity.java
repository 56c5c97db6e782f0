/*
 * Shows a bundled HTML help page in a WebView, with a loading view that hides once the page
 * finishes or fails, and a button that opens the feedback screen. The custom client refuses all
 * navigation from the page, and on a load error it replaces the page body with a localized
 * network-error message. onResume and onPause report the page to the analytics agent as a matched
 * start and end pair.
 */
package com.norneren.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.norneren.client.R;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends Activity {
	private ImageView mBack;
	private View mLoadingView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		mLoadingView = findViewById(R.id.ly_loading);
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(new OnClickListener() {
			public void onClick(final View arg0) {
				HelpActivity.this.finish();
			}
		});
		setFeedbackEvent();
		loadHelp();
	}

	private void setFeedbackEvent() {
		Button rowshint = (Button) findViewById(R.id.btn_feedback);
		rowshint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HelpActivity.this,
						FeedbackActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	/**
	 * An exception while loading is only logged, and the loading view stays visible.
	 */
	private void loadHelp() {
		try {
			WebView webView = (WebView) findViewById(R.id.webview);
			webView.loadUrl("file:///android_asset/help.htm");
			webView.setWebViewClient(new helpWebViewClient());
		} catch (final Exception ex) {
			LogUtil.d("mx", ex);

		}
	}

	private class helpWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			// Returning true cancels every navigation the page requests, so links inside the help
			// file do nothing.
			return true;
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			mLoadingView.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode,
				final String description, final String failingUrl) {
			String data = HelpActivity.this.getResources().getString(
					R.string.sorry_failed_to_load_please_check_the_network_connection);//网络异常
			// The message is shown by rewriting the document body through a javascript: URL, not
			// by loading another page.
			view.loadUrl("javascript:document.body.innerHTML=\"" +
					data + "\"");
			mLoadingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.my_problem);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.my_problem);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.my_problem);
		MobclickAgent.onPause(this);
	}
}

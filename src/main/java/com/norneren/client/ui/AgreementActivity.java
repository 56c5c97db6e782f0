/*
 * Shows the registration agreement from a bundled HTML asset in a WebView, with a loading view
 * that is hidden once the page finishes or fails. The back image simply finishes the activity. The
 * custom WebViewClient keeps link taps from navigating away. On a load error it replaces the page
 * body with a localized network-failure message through a javascript: URL. MobclickAgent page
 * start and end are reported around onResume and onPause.
 */
package com.norneren.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.norneren.client.R;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册协议
 */
public class AgreementActivity extends Activity {
    private ImageView mBack;
	private View mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement);
        mLoadingView = findViewById(R.id.ly_loading);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgreementActivity.this.finish();
			}
        	
        });
        setAgreementEvent();
    }


	private void setAgreementEvent() {
        try{
          WebView webView = (WebView) this.findViewById(R.id.webview);
          webView.loadUrl("file:///android_asset/agreement.htm");
          webView.setWebViewClient(new agreementWebViewClient());
        } catch(Exception ex) {
        	LogUtil.d("mx", ex);
        }
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.register_agreement);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.register_agreement);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.register_agreement);
		MobclickAgent.onPause(this);
	}
	
	private class agreementWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the app handled the URL, so tapping a link leaves
			// the agreement page where it is.
			return true;
		}

        /**
         * 页面加载结束
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoadingView.setVisibility(View.GONE);
        }

        /**
         * 加载页面失败
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            String errorHtml = getResources().getString(R.string.sorry_failed_to_load_please_check_the_network_connection);
            // The error text is placed inside a double-quoted JavaScript string literal that
            // becomes the new body HTML.
            view.loadUrl("javascript:document.body.innerHTML=\"" + errorHtml + "\"");
            // The loading view is hidden on failure as well, so the error text is not covered.
            mLoadingView.setVisibility(View.GONE);
        }
	}
}

/*
 * Shows a fixed mobile website in an embedded WebView with reload, back and forward buttons and a
 * load progress bar. onCreate sets the title, back handling and gesture frame. Only when
 * checkNetState passes for the web view does it build the browser in loadBussiness and wire the
 * reload and history buttons, so without network browser stays null and those buttons get no
 * listeners. The back key steps back through the page history before falling through to the
 * activity.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norneren.client.R;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

public class FindPinganActivity extends LemiActivity {
	private String TAG = FindPinganActivity.class.getSimpleName();
	private ProgressBar pb;
	private WebView browser = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findproduct);
		setItemText(R.id.tv_title, "平安成长计划");
		pb = (ProgressBar)findViewById(R.id.pbs);
		// Matches the WebChromeClient progress range of 0 to 100.
		pb.setMax(100);

		setBackEvent();
		setGuestureEvent(this, R.id.parentframe);
		if(checkNetState(R.id.webview,R.id.net_disconnect)){
			loadBussiness();
			setReload();
			web_back();
			web_forHistory();
		}
	}
	private void setReload() {
		ImageView reloads = (ImageView) findViewById(R.id.reload);
		reloads.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				browser.reload();
			}});
	}
	private void loadBussiness() {
		try {
			browser = (WebView) findViewById(R.id.webview);
			browser.getSettings().setJavaScriptEnabled(true);
			browser.getSettings().setBuiltInZoomControls(false);
			browser.getSettings().setSupportZoom(true);
			// Cached content is preferred over the network, so pages already cached load without a
			// fresh request.
			browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			browser.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					browser.loadUrl(url);
					return true;
				}

				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					// hideProgress comes from the base activity and is separate from pb, which the
					// chrome client hides.
					hideProgress();
					super.onPageFinished(view, url);
				}

			});
			browser.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					pb.setProgress(newProgress);
					// The bar is hidden once loading reports 100 percent.
					if(newProgress == 100){
						pb.setVisibility(View.GONE);
					}
					super.onProgressChanged(view, newProgress);
				}
			});

			browser.loadUrl("http://m.pingan.com");
		} catch (Exception ex) {
			// A setup failure is only logged; browser may then be assigned but never loaded.
			LogUtil.d("mx",ex);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// browser stays null when there was no network at start
		if (keyCode == KeyEvent.KEYCODE_BACK && browser != null && browser.canGoBack()) {
			browser.goBack();
			ret = true;
		} else {
			// Other keys, and back with no earlier page, go to the default handling.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	public void web_back(){

		ImageView web_back=(ImageView) findViewById(R.id.web_back);
		web_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when there is no earlier page.
				if (browser.canGoBack()) {
					browser.goBack();
				}

			}
		});
	}
	public void web_forHistory(){

		ImageView web_back=(ImageView) findViewById(R.id.web_fohistory);
		web_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when there is no later page in the history.
				if (browser.canGoForward()) {
					browser.goForward();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+ TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+ TAG);
		MobclickAgent.onPause(this);
	}
}

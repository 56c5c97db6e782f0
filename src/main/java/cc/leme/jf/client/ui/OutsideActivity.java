/*
 * Shows the web page passed in the "outsideurl" intent extra inside an embedded WebView, with
 * back, forward and refresh buttons. initWebView sets up and loads the page. ShopWebViewClient
 * keeps link navigation inside the view and refreshes the button states when a page finishes,
 * while the chrome client drives a loading bar. changEvent sets each button's selected state from
 * the WebView's history, so it runs after navigation caused by the buttons or by pages.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.norneren.client.R;
import com.norneren.client.ui.LemiActivity;

/**
 * @function 系统webview小窗口显示
 */
public class OutsideActivity extends LemiActivity implements View.OnClickListener{

	private WebView mWebView; 
	private ProgressBar pb;
	private String url;
	private ImageButton back;
	private ImageButton next;
	private ImageButton refresh;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopoutside);
		url = getIntent().getStringExtra("outsideurl");
		setBackEvent();
		initWebView();
		pb = (ProgressBar) findViewById(R.id.pb_loading);
		back = (ImageButton)findViewById(R.id.goBack);
		next = (ImageButton)findViewById(R.id.doNext);
		refresh = (ImageButton)findViewById(R.id.refresh);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		refresh.setOnClickListener(this);
	}
	
	private void initWebView(){
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(true);
		// Uses a cached copy whenever one exists, even a stale one, and goes to the network only
		// when nothing is cached.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new ShopWebViewClient());
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@SuppressWarnings("deprecation")
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading overlay is shown on every progress update and hidden once progress
				// reaches 100.
				findViewById(R.id.shop_loading).setVisibility(View.VISIBLE);
				pb.setProgress(newProgress);
				if (newProgress == 100) {
					findViewById(R.id.shop_loading).setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	private class ShopWebViewClient extends WebViewClient {
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
            // Loading the URL in the same view and returning true keeps followed links inside this
            // WebView instead of handing them to another app.
            view.loadUrl(url); 
            return true; 
        } 
        @Override
        public void onPageFinished(WebView view, String url) {
        	changEvent();
        	super.onPageFinished(view, url);
        }
        //加载错误
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
        		String failingUrl) {
        	String data = "很抱歉，加载失败，请检测网络连接。"; 
    		// Replaces the page body with the error message through a javascript: URL, which
    		// depends on JavaScript being enabled above.
    		view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\""); 
        }
    }

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.goBack:
			mWebView.goBack();
			changEvent();
			break;
		case R.id.doNext:
			mWebView.goForward();
			changEvent();
			break;
		case R.id.refresh:
			mWebView.reload();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key steps back through the page history first and leaves the screen
		// only when there is nothing left to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	public void changEvent(){
		// A selected button is one that can act: back when there is history behind the current
		// page, forward when there is history ahead of it.
		if(mWebView.canGoBack()){
			back.setSelected(true);
		}else{
			back.setSelected(false);
		}
		if(mWebView.canGoForward()){
			next.setSelected(true);
		}else{
			next.setSelected(false);
		}
		
	}

}

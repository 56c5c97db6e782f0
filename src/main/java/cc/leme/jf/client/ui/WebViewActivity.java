/*
 * Shows the page passed in the "outsideurl" extra inside a WebView. An optional "title" extra sets
 * the heading, and the "hideWebviewMenu" flag hides the toolbar. Links open in the same WebView,
 * and a progress overlay follows each load. The back, forward and refresh buttons drive the
 * WebView history, and changEvent keeps the selected state of the back and forward buttons in step
 * with it.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

public class WebViewActivity extends LemiActivity implements View.OnClickListener {
	private WebView mWebView;
	private String url;
	private String TAG=WebViewActivity.class.getSimpleName();
	private TextView show_title_tv;
	private ImageButton back,next,refresh;
	private ProgressBar pb;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopoutside);
		// url must be read before initWebView runs, because that method loads it.
		url = getIntent().getStringExtra("outsideurl");
		setBackEvent();
		initWebView();
		pb = (ProgressBar) findViewById(R.id.pb_loading);
		back = (ImageButton) findViewById(R.id.goBack);
		next = (ImageButton) findViewById(R.id.doNext);
		refresh = (ImageButton) findViewById(R.id.refresh);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		refresh.setOnClickListener(this);
		show_title_tv = (TextView) findViewById(R.id.show_title_tv);
		String title = getIntent().getStringExtra("title");
		// The layout's default title stays when no title extra is given.
		if(!TextUtils.isEmpty(title))
		show_title_tv.setText(title);
		if(getIntent().getBooleanExtra("hideWebviewMenu", false)){
			findViewById(R.id.webview_menu).setVisibility(View.GONE);
		}
	}
	
   private void initWebView(){
	   mWebView = (WebView) findViewById(R.id.webview);
	   
	   mWebView.getSettings().setJavaScriptEnabled(true);
	   
	   mWebView.getSettings().setBuiltInZoomControls(false);
	   mWebView.getSettings().setSupportZoom(true);
	   
	   mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	   
	   
	   mWebView.getSettings().setUseWideViewPort(false);
	 
	   mWebView.loadUrl(url);
	   mWebView.setWebViewClient(new ShopWebViewClient());
	  LogUtil.d(TAG, "web load url:"+url);
	   mWebView.setWebChromeClient(new WebChromeClient(){
		   @Override
		   public void onProgressChanged(WebView view, int newProgress) {
		    // The overlay is shown on every progress update and hidden once progress reaches 100.
		    findViewById(R.id.shop_loading).setVisibility(View.VISIBLE);
		    pb.setProgress(newProgress);
		    if(newProgress == 100){
		    	findViewById(R.id.shop_loading).setVisibility(View.GONE);
		    }
		   super.onProgressChanged(view, newProgress);
		   }
	   });
   }
	
   private class ShopWebViewClient extends WebViewClient{ 
     @Override 
     public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url); 
        return true; 
     } 
	     @Override
		public void onPageFinished(WebView view, String url) {
			   // History changes when a page finishes, so the button states are refreshed.
			   changEvent();
			   super.onPageFinished(view, url);
		}
	     @Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// On a load error, a javascript: URL replaces the page body with a message that
			// includes the error description.
			view.loadUrl("javascript:document.body.innerHTML=\"该手机:"+description+"\"");
		}
     
	 } 
   
   @Override
   public void onClick(View view) {
	    switch(view.getId()){
	    case R.id.goBack:
	    	mWebView.goBack();
	    	// Going back or forward changes the history, so the button states are refreshed right
	    	// after.
	    	changEvent();
	    	break;
	    case R.id.doNext:
	    	mWebView.goForward();
	    	changEvent();
	    	break;
	    case R.id.refresh:
	    	mWebView.reload();
	    	break;
	    }
   }
   
   
	   @Override 
	   public boolean onKeyDown(int keyCode, KeyEvent event) { 
	       boolean b=false;
		   // The back key walks back through the page history first. Only when there is no history
		   // does it fall through to the default handling, which leaves the screen.
		   if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
	            mWebView.goBack(); 
	            b=true;
	        } else b=super.onKeyDown(keyCode, event);
		   return b; 
	    } 
	   
	   public void changEvent(){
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
		@Override
		protected void onResume() {
			super.onResume();
			// The analytics key joins mxVersion with TAG, and onPause ends the page under the same
			// key.
			MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
			MobclickAgent.onResume(this);
			MobclickAgent.onEvent(this,UmengEventKey.mxVersion+TAG);
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
			MobclickAgent.onPause(this);
		}
}

/*
 * Shows a fixed H5 page in an embedded WebView with JavaScript on and cache-first loading, and
 * keeps every link inside that view. onCreate wires the progress bar, the page, and the reload,
 * back and forward buttons. All of these act on the shared browser field, which loadBussiness
 * assigns before the buttons are wired. The hardware back key walks the page history before
 * leaving the screen, and onResume and onPause report page views to analytics.
 */
package com.norneren.client.ui;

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
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

public class GoodParentsActivity extends LemiActivity {
    private String TAG = GoodParentsActivity.class.getSimpleName();
    private WebView browser = null;
    private ProgressBar pb;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goodparents);
        pb = (ProgressBar) findViewById(R.id.pbs);
        // onProgressChanged reports progress from 0 to 100, matching this maximum.
        pb.setMax(100);
        setBackEvent();
        loadBussiness();
        setReload();
        web_back();
        web_forHistory();
        setGuestureEvent(this,R.id.parentframe);
    }
    private void setReload() {
        ImageView reloads = (ImageView) findViewById(R.id.reload);
        reloads.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                browser.reload();
            }
        });

    }
    private void loadBussiness() {
        try {
            browser = (WebView) findViewById(R.id.webview);
            browser.getSettings().setJavaScriptEnabled(true);
            browser.getSettings().setBuiltInZoomControls(false);
            browser.getSettings().setSupportZoom(true);
            // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and goes to the
            // network only when nothing is cached.
            browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            browser.setWebViewClient(new WebViewClient() {
                // Loading the URL into this same view and returning true keeps links from opening
                // in an external browser.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    browser.loadUrl(url);
                    return true;
                }

                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                public void onPageFinished(WebView view, String url) {
                    hideProgress();
                    super.onPageFinished(view, url);
                }
            });
            browser.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    pb.setProgress(newProgress);
                    // The bar is hidden when a load reaches 100, and nothing in this class makes
                    // it visible again.
                    if (newProgress == 100) {
                        pb.setVisibility(View.GONE);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            browser.loadUrl("http://h5.example/mxhbhm/index.html");
        } catch (Exception ex) {
            // Setup failures are only logged, and the screen stays open.
            LogUtil.d("mx", ex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while there is history; only on the first page does it
        // fall through to the default handling, which closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && browser.canGoBack()) {
            browser.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void web_back() {
        ImageView web_back = (ImageView) findViewById(R.id.web_back);
        web_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (browser.canGoBack()) {
                    browser.goBack();
                }
            }
        });

    }

    public void web_forHistory() {
        ImageView web_back = (ImageView) findViewById(R.id.web_fohistory);
        web_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (browser.canGoForward()) {
                    browser.goForward();
                }
            }
        });

    }

    protected void onResume() {
        super.onResume();
        // The analytics page name is mxVersion followed by the class's simple name, used the same
        // way in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,UmengEventKey.mxVersion+TAG);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }
}

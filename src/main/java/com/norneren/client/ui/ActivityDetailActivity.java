/*
 * Shows an activity's detail page in a WebView and offers sign-up, support and share actions,
 * enabling or disabling their buttons from intent extras. onCreate runs a fixed sequence: find the
 * views, read the extras, set the button states, build and load the page URL, then attach the
 * click handlers. Clicks open SignupActivity, MasseEntryActivity or SupportActivity, or a share
 * dialog. A sign-up started here that returns result code 1 marks the button as already signed up.
 * onResume and onPause report the page to MobclickAgent under a name built from mxVersion and the
 * class name.
 */
package com.norneren.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.norneren.client.R;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ActivityDetailActivity extends Activity implements View.OnClickListener {
    private static String TAG = ActivityDetailActivity.class.getSimpleName();
    private ImageView mBack;
    private WebView mWebView;
    private Button mBuy;
    private Button mSupport;
    private ImageView mShare;
    private String url;
    private String id;
    /**
     * state, actionlogstate and sponsorstate are status strings from the caller. Only the values
     * tested in setData change the buttons.
     */
    private String state;
    private String sponsorstate;
    /**
     * When non-empty, mixinUrl replaces the built detail URL entirely.
     */
    private String mixinUrl;
    private String type;
    private String mobile;
    private String opername;
    private String name;
    private String time;
    private String actionlogstate;
    private String applytime;
    private ProgressBar pb;
    private View mLoadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Views must exist before setData runs. Extras must be read before setData and
        // addDetailUrl, which use id, the states and mixinUrl.
        initView();
        getIntentData();
        setData();
        // The URL is built before initWebView, which loads whatever url holds at that moment.
        url = addDetailUrl(id, LemiApp.getInstance().getCid(), mixinUrl);
        LogUtil.d(TAG, url);
        initWebView();
        initClick();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webview);
        pb = (ProgressBar) findViewById(R.id.pb_loading);
        mSupport = (Button) findViewById(R.id.btn_support);
        mBuy = (Button) findViewById(R.id.btn_buy);
        mBack = (ImageView) findViewById(R.id.back);
        mShare = (ImageView) findViewById(R.id.iv_share);
        mLoadingLayout = findViewById(R.id.shop_loading);
    }

    private void setData() {
        String format = "yyyy-MM-dd HH:mm";
        // Buy is disabled when the activity is closed (state "0"), the user has already signed up
        // (actionlogstate "1") or applytime has passed. The label below takes the first of these
        // that holds, so a closed activity the user also joined reads as closed.
        if (state.equals("0") || actionlogstate.equals("1")
                || Util.isPast(applytime, format)) {// 0-活动关闭，不能报名
            mBuy.setEnabled(false);
            mBuy.setBackgroundColor(getResources().getColor(
                    R.color.common_default));
            if (state.equals("0")) {
                mBuy.setText("已关闭报名");
            } else if (actionlogstate.equals("1")) {
                mBuy.setText("已经报名");
            } else if (Util.isPast(applytime, format)) {
                mBuy.setText("报名已结束");
            }
        }
        // 从我的界面请求过来
        if (getIntent().hasExtra("me")) {
            mBuy.setEnabled(false);
            mSupport.setEnabled(false);
            mBuy.setBackgroundColor(getResources().getColor(R.color.common_default));
            mSupport.setBackgroundColor(getResources().getColor(R.color.common_default));
        }
        // Support is disabled only when sponsorstate is "0", separately from the buy checks above.
        if (sponsorstate.equals("0")) {
            mSupport.setEnabled(false);
            mSupport.setBackgroundColor(getResources().getColor(
                    R.color.common_default));
        }
    }

    private void getIntentData() {
        id = getIntent().getStringExtra("id");
        state = getIntent().getStringExtra("state");
        actionlogstate = getIntent().getStringExtra("actionlogstate");
        sponsorstate = getIntent().getStringExtra("sponsorstate");
        mixinUrl = getIntent().getStringExtra("mixinUrl");
        type = getIntent().getStringExtra("type");
        // Optional extras are read only when present. Otherwise the fields stay null and are
        // forwarded as null to SupportActivity.
        if (getIntent().hasExtra("mobile")) {
            mobile = getIntent().getStringExtra("mobile");
        }
        if (getIntent().hasExtra("opername")) {
            opername = getIntent().getStringExtra("opername");
        }
        if (getIntent().hasExtra("name")) {
            name = getIntent().getStringExtra("name");
        }
        if (getIntent().hasExtra("time")) {
            time = getIntent().getStringExtra("time");
        }
        if (getIntent().hasExtra("applytime")) {
            applytime = getIntent().getStringExtra("applytime");
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebView() {
        // JavaScript lets the page run its scripts, and the error handler below needs it to
        // rewrite the body through a javascript: URL.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new ShopWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading layer is shown on every progress step and hidden only once progress
                // reaches 100.
                mLoadingLayout.setVisibility(View.VISIBLE);
                pb.setProgress(newProgress);
                if (newProgress == 100)
                    mLoadingLayout.setVisibility(View.GONE);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void initClick() {
        mBack.setOnClickListener(this);
        mBuy.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mSupport.setOnClickListener(this);
    }

    private class ShopWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView. Returning true stops the system from
            // handing the link to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            String data = "很抱歉，加载失败，请检测网络连接。";
            // On a load error, the current page body is replaced with a fixed failure message
            // through JavaScript.
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                Util.hideSoftInputView(this);
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.iv_share:
                // The share text joins the time, location and content extras as time@location,
                // content.
                String text = getIntent().getStringExtra("time") + "@"
                        + getIntent().getStringExtra("loc") + "，"
                        + getIntent().getStringExtra("content");
                // url is overwritten with a share link (s=1, no cid), which differs from the
                // detail link loaded at creation.
                url = "http://www.app-host.example/share?id=" + id
                        + "&t=4&s=1&ct=a";
                onekeyShare(url, text);
                break;
            case R.id.btn_support:
                Intent support = new Intent(this, SupportActivity.class);
                support.putExtra("id", id);
                support.putExtra("mobile", mobile);
                support.putExtra("opername", opername);
                support.putExtra("name", name);
                support.putExtra("time", time);
                startActivity(support);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.btn_buy:
                Intent buy;
                // Type "1" goes to MasseEntryActivity with only the id. Other types go to
                // SignupActivity with the price and actiontype "0".
                if (TextUtils.equals("1", type)) {
                    buy = new Intent(this, MasseEntryActivity.class);
                } else {
                    buy = new Intent(this, SignupActivity.class);
                    buy.putExtra("price", getIntent().getStringExtra("price"));
                    buy.putExtra("actiontype", "0");//报名
                }
                buy.putExtra("id", id);
                // Request code 1 is passed, but onActivityResult checks only the result code.
                this.startActivityForResult(buy, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    private String addDetailUrl(String id, String cid, String mixinUrl) {
        // A null or empty mixinUrl gives a detail link built from id and cid with oper=1 and s=0.
        // Otherwise mixinUrl is returned unchanged.
        return TextUtils.isEmpty(mixinUrl) ?
                "http://www.app-host.example/share?id=" + id + "&t=4&oper=1&s=0&cid="
                        + cid + "&ct=a" : mixinUrl;
    }

    private void onekeyShare(final String shareurl, final String content) {
        // The title is a fixed invitation and the preview image is a fixed server picture. The
        // content, link and site link come from the arguments.
        String text = "发现了一个有趣的活动，一起玩吧，有现金大红包";
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(text);
        oks.setText(content);
        oks.setImageUrl("http://www.app-host.example/pres/activity.png");
        oks.setTitleUrl(shareurl);
        oks.setUrl(shareurl);
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(shareurl);
        oks.setSilent(true);
        oks.setShareFromQQAuthSupport(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        // The callback only logs the outcome of each platform share and changes no screen state.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d(TAG, "onError " + i + ":" + platform.toString() + "--" + throwable.toString());
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                Log.d(TAG, "onComplete " + i + ":" + platform.toString() + "--" + stringObjectHashMap.toString());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d(TAG, "onCancel " + i + ":" + platform.toString());
            }
        });
        oks.show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name combines mxVersion with the class name, and onPause ends the same name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 marks the user as signed up: the button is disabled and relabelled the
        // same way setData handles actionlogstate "1".
        if (resultCode == 1) {
            mBuy.setEnabled(false);
            mBuy.setBackgroundColor(getResources().getColor(R.color.common_default));
            mBuy.setText("已经报名");

        }
    }
}

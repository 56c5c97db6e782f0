/*
 * Shows the expression summary for the selected child as a web page in a WebView, covered by an
 * indeterminate progress dialog until loading finishes or fails. initData reads the child's tid,
 * and initView appends it to URL. The URL is therefore only correct if initData has run before
 * initView. MixinClient keeps followed links inside the same WebView and closes the dialog.
 */
package com.norneren.client.study.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cc.leme.jf.client.base.LemeBaseActivity;

import com.norneren.client.R;
import com.norneren.client.util.LogUtil;

/**
 * Controller：表达汇总
 */
public class ExpressionTotalActivity extends LemeBaseActivity {
    /** Constants */
    private static final String TAG = "ExpressionTotalActivity";
    private static final String URL ="http://www.api-server.example/share?method=praiseCount&tid=";


    /** Views */
    private ImageView back;

    /** Fields */
    private String tid;
    private ProgressDialog dialog = null;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showDialog runs before the page is loaded, so onCreateDialog has already stored the
        // dialog in the field that the web client later dismisses.
        showDialog(0);

        // 加载要展示的布局
        setContentView(R.layout.activity_expression_total);
        initActivity();
    }

    @Nullable
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage("正在加载，请稍候！");
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * 数据初始化BEGIN
     */
    @Override
    protected void initData(){
        super.initData();
        tid = getApp().getCurChild().getTid();
    }

    /**
     * 持有View地引用,以便给控件设置监听器、改变控件外观
     */
    @Override
    protected void initView(){
        super.initView();

        back = (ImageView) findViewById(R.id.back);

        WebView webView = (WebView) findViewById(R.id.webView);
        WebSettings ws = webView.getSettings();
        // The cache is disabled so each opening fetches current totals, and JavaScript is enabled
        // for the page.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setJavaScriptEnabled(true);
        webView.setWebViewClient(new MixinClient());
        // Example: with tid "42" the page requested is URL followed by "42".
        webView.loadUrl(URL + tid);

        LogUtil.d(TAG, "initView: Url=" + URL + tid);
    }

    /**
     * 给控件设置监听器
     */
    @Override
    protected void setListenerToView(){
        super.setListenerToView();
        back.setOnClickListener(this);
    }

    /** 点击事件 */
    @Override
    public void onClick(View view){
        super.onClick(view);
        if (view == back) {
            finish();
        }
    }

    private class MixinClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The dialog is dismissed both on success and in onReceivedError, so a failed load
            // does not leave the screen covered.
            dialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dialog.dismiss();
        }
    }
}

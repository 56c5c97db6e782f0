/*
 * Guides binding a scanned uuid to the current child in two steps: step one opens a share dialog
 * carrying a download link, and step two opens a QR scanner whose result comes back through
 * onActivityResult. doScanResult sorts the scanned string by its prefix, and only a "GN" code with
 * a colon-separated id reaches fetchData2, which posts the bind request built by doQuery. On
 * success the uuid is stored on the current child, result code 5 is set and the screen closes.
 * Page and session analytics are paired between onResume and onPause.
 */
package com.norneren.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.VolleyError;
import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMixinLocActivity extends Activity implements View.OnClickListener {

    private static String TAG = BindMixinLocActivity.class.getSimpleName();

    private TextView mTitle;
    private TextView mTepOne;
    private TextView mTepTwo;
    private ImageView mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mixin_loc);
		initView();
		initClick();
		initData();
	}

	//设置监听
    private void initClick() {
		mTepOne.setOnClickListener(this);
		mTepTwo.setOnClickListener(this);
        mBack.setOnClickListener(this);
	}

    private void initData() {
        mTitle.setText(getResources().getString(R.string.bound_mixin_guardian));
    }

    private void initView(){
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTepOne = (TextView) findViewById(R.id.tv_tep_one);
        mTepTwo = (TextView) findViewById(R.id.tv_tep_two);
        mBack = (ImageView) findViewById(R.id.back);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Step one shares a download link, and the share text comes from a string resource.
            case R.id.tv_tep_one:
                String shareurl = "http://app.mi.com/detail/231349?ref=search";
                onekeyShare(shareurl, getResources().getString(R.string.bind_way_one_detail));
                break;
            case R.id.tv_tep_two:
	            // Request code 10 is never checked later; onActivityResult acts only on the result
	            // code.
	            Intent intent=new Intent(this, CaptureActivity.class);
	            startActivityForResult(intent, 10);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 111 from the scanner is handled; any other result, a cancelled scan
        // among them, is ignored, and a missing "content" extra is skipped as well.
        if (resultCode == 111) {
            String contents =data.getStringExtra("content");
	        if(contents!=null){
		        doScanResult(contents);
	        }
        }
    }


    /**
     * Dispatches on prefix: "GA" shows the already-bound message, "GN" goes on to bind, any other
     * string starting with "G" shows only the processing toast, and everything else is reported as
     * an invalid code. For example "GN:abc123" splits into ["GN", "abc123"] and binds "abc123",
     * while a bare "GN" splits into one part and sends nothing.
     */
    private void doScanResult(String contents){

        Util.toast(getResources().getString(R.string.data_processing_after_scan));

        if(contents.startsWith("G")) {

            if(contents.startsWith("GA")) {
                Util.toast(getResources().getString(R.string.meter_has_been_the_guardian_of_the_guardian_number_of_other_numbers));
            } else if(contents.startsWith("GN")) {
                String[] parts = contents.split(":");
                if (parts.length > 1) {
                    String uuid = parts[1];
                    fetchData2(uuid);
                }
            }

        } else {
            Util.toast(getResources().getString(R.string.invalid_two_dimensional_code));
        }
    }


    /**
     * The request is built before a non-cancelable progress dialog appears, and both callbacks
     * hide it, so every reply dismisses it. Code "1050" shows the same message as a "GA" scan, "0"
     * means success, and "1011" or any other code shows a bind failure.
     */
    public void fetchData2(final String uuid) {
        JSONObject jo = doQuery(uuid).getJsonObject();
        LogUtil.d(TAG, jo.toString());
        Util.showProgress(BindMixinLocActivity.this, getResources().getString(R.string.being_bound), false);
        MyRequest.requestPost("http://www.vendor.example/jsonclient", jo, "115", new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject jo) {
                Util.hideProgress();
                LogUtil.d(TAG, jo.toString());

                try {
                    if (jo.getString("code").equals("1050")) {
                        Util.toast(getResources().getString(R.string.meter_has_been_the_guardian_of_the_guardian_number_of_other_numbers));
                    } else if (jo.getString("code").equals("1011")) {
                        Util.toast(getResources().getString(R.string.bind_failed));
                    } else if (jo.getString("code").equals("0")) {
                        Util.toast(getResources().getString(R.string.bind_successfully));
                        // The uuid is a final parameter so that this callback can write it onto
                        // the current child; the caller receives result code 5 only on this path.
                        LemiApp.getInstance().getCurChild().setUuid(uuid);
                        setResult(5);
                        finish();
                    } else {
                        Util.toast(getResources().getString(R.string.bind_failed));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                Util.toast(getResources().getString(R.string.bind_failed));
                LogUtil.d(TAG, error);
            }
        });

    }

    /**
     * Payload: command "115" with action "2", plus the app's cid, the current child's tid and the
     * scanned uuid.
     */
    private JsonRequest doQuery(String uuid) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "115");
        req.put("action", "2");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getCurChild().getTid());
        req.put("uuid", uuid);
        return req;
    }


    // 使用快捷分享完成分享
    private void onekeyShare(String shareurl,String content) {
        String title = LemiApp.getInstance().getMy().getUserName()+getResources().getString(R.string.invite_you_to_download_the_letter_guardian);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);        //设置分享内容标题
        oks.setText(content);        //分享文本
        oks.setImageUrl("http://www.vendor.example/pres/logo/logo.png");
        oks.setTitleUrl(shareurl);   //标题的超链接
        oks.setUrl(shareurl);
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(shareurl);
        oks.setSilent(true);
        oks.setShareFromQQAuthSupport(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 快捷分享的Dialog中的编辑页不被覆盖
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        // The callbacks only log, so the screen does not react to how the share ends.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int errorCode,Throwable throwable) {
                Log.d(TAG, "onError " + errorCode +":"+platform.toString()+"--"+throwable.toString());
            }

            @Override
            public void onComplete(Platform platform, int arg1,HashMap<String, Object> arg2) {
                Log.d(TAG, "onComplete " + arg1 +":"+platform.toString()+"--"+arg2.toString());
            }

            @Override
            public void onCancel(Platform platform, int arg1) {
                Log.d(TAG, "onCancel " + arg1 +":"+platform.toString());
            }
        });
        oks.show(this);
    }

	/**
	 * The page name is the analytics version prefix joined with the class name, and onPause ends
	 * that same name so the start and end calls match.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onPause(this);
	}
}

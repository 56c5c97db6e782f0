/*
 * Lets the user pick one of five fixed report reasons from a list and submit it for the item named
 * by the intent extras. Tapping a row stores its position in selectPotions and passes it to the
 * adapter for highlighting. The submit button checks that a position is chosen and accepts at most
 * one tap per second. reportRequest then posts the JSON built by getParamsJson and closes the
 * screen when the reply code is "0".
 */
package com.norneren.client.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.base.LemeBaseActivity;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.home.adapter.GrowthDairyReportAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowthDairyReportActivity extends LemeBaseActivity {
    private List<String> data;
    private GrowthDairyReportAdapter adapter;
    private ListView listview;
    private ImageView back;
    private TextView report_button_tv;
    private TextView tv_title;
    /**
     * A value of -1 means no reason is chosen yet; onClick treats any value outside 0 to
     * data.size()-1 as no choice.
     */
    private int selectPotions = -1;
    private static final String TAG = "GrowthDairyReportActivity";

    /**
     * These defaults are overwritten in initData by getStringExtra, which yields null when the
     * extra is absent.
     */
    private String masterid = "";
    private String rtype = "1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_dairy_report);

        initActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        back = (ImageView) findViewById(R.id.back);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("举报");

        listview = (ListView) findViewById(R.id.listview);
        // The adapter is given this field's list reference and displays its rows.
        adapter = new GrowthDairyReportAdapter(this, data, R.layout.growth_dairy_report_item);
        listview.setAdapter(adapter);
        report_button_tv = (TextView) findViewById(R.id.report_button_tv);

    }

    //初始化数据
    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        masterid = intent.getStringExtra("masterid");
        rtype = intent.getStringExtra("rtype");
        // The reason texts are sent as reportcontent, so list order fixes which text each row
        // position submits.
        this.data = new ArrayList<String>();
        data.add("垃圾广告");
        data.add("违规内容");
        data.add("恶意灌水");
        data.add("重复发帖");
        data.add("其他");

    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        back.setOnClickListener(this);
        report_button_tv.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("用户选中了position=" + position);
                // The button is restyled only on the first pick, because selectPotions never
                // returns to -1; later picks only move the adapter's highlight.
                if (selectPotions == -1) {
                    report_button_tv.setTextColor(getResources().getColor(R.color.white));
                    report_button_tv.setBackgroundColor(getResources().getColor(R.color.red_light));
                }
                selectPotions = position;
                adapter.setSelectPosition(position);
            }
        });


    }

    @Override
    protected void reqeustNetworkData() {
        super.reqeustNetworkData();
    }


    /**
     * Holds the epoch milliseconds of the last accepted submit tap, and starts at 0 so the first
     * tap always passes.
     */
    private long currentClickTime = 0;

    @Override
    public void onClick(View v) {
        super.onClick(v);

        long tempTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.report_button_tv:

                // Example: a tap at 5000 is accepted, one at 5800 is ignored (800 is not over
                // 1000), and one at 6100 is accepted. The time is stored even when no reason is
                // chosen, so the prompt toast is throttled too.
                if (tempTime - currentClickTime > 1000) {
                    currentClickTime = tempTime;
                    if (selectPotions >= 0 && selectPotions < data.size()) {
                        reportRequest(data.get(selectPotions));
                    } else {
                        Util.toast("请选择举报原因");
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means holding the back key closes the screen only once.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 举报接口
     */
    private void reportRequest(String reportcontent) {
        String url = "http://www.service.example/jsonclient";
        // Each callback hides this dialog first, so it closes on success, on failure and on a
        // network error.
        showProgress(this, "数据提交中,请稍后~");
        JSONObject params = getParamsJson(reportcontent).getJsonObject();
        LogUtil.d(TAG, params.toString());
        String tag = TAG;
        MyRequest.requestPost(url, params, tag, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                hideProgress();
                LogUtil.d(TAG, result.toString());
                try {
                    // Any code other than "0" shows the failure toast. A reply with no code throws
                    // JSONException, which is only printed, and the screen stays open.
                    if ("0".equals(result.getString("code"))) {
                        Util.toast("举报成功");
                        reportSucdess();
                    } else {
                        Util.toast("举报失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                hideProgress();
                Util.toast("数据访问异常");
            }
        });
    }

    private void reportSucdess() {

        // Success closes the screen with the same slide animation as the back button.
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }


    private JsonRequest getParamsJson(String reportcontent) {
        LemiApp lemiApp = getApp();

        JsonRequest req = new JsonRequest();
        // cmd and action are fixed; rid and rtype come from the intent, and cid and tid come from
        // the app's current state.
        req.put("cmd", "114");
        req.put("action", "1");
        req.put("rid", masterid);
        req.put("cid", lemiApp.getCid());
        req.put("tid", lemiApp.getCurChild().getTid());
        req.put("reportcontent", reportcontent);
        req.put("rtype", rtype);
        return req;
    }
}

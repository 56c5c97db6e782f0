/*
 * Shows a paged, pull-to-refresh list of expression records for the selected child, and fills a
 * tapped row with its detail items. PageNum, loadFinish, httpHandler, commonAdapter and the views
 * used here come from LemePLVBaseActivity. Pull-down and pull-up both go through
 * reqeustNetworkData, whose reply is passed to the adapter's handleHttpResult together with the
 * page number and the handler. A tap calls getDetail, which parses the reply with Gson and stores
 * it on that row's items. Screen views and taps are reported to Umeng analytics.
 */
package com.norneren.client.study.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.study.adapter.ExpressionListAdapter;
import com.norneren.client.study.bean.ExpressionBean;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller：表达
 */
public class ExpressionActivity extends LemePLVBaseActivity{
    /** Constants */
    private static final String TAG = "ExpressionActivity";

    /** Views */
    private ImageView back;
    private TextView tv_right;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载要展示的布局
        setContentView(R.layout.activity_expression);
        // The layout is set first so the view lookups made during initialisation can find their
        // ids.
        initActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart/onPageEnd and onResume/onPause are paired with onPause below. onEvent counts
        // every resume, not only the first opening.
        MobclickAgent.onPageStart(UmengEventKey.expression);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.expression);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.expression);
        MobclickAgent.onPause(this);
    }

    /**
     * 持有View地引用,以便给控件设置监听器、改变控件外观
     */
    @Override
    protected void initView(){
        super.initView();
        back = (ImageView) findViewById(R.id.back);
        tv_right = (TextView) findViewById(R.id.tv_right);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data; rows arrive later through handleHttpResult.
        commonAdapter = new ExpressionListAdapter(this, null, R.layout.item_list_expression);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }


    /**
     * 给控件设置监听器
     */
    @Override
    protected void setListenerToView(){
        super.setListenerToView();
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        //向下拉刷新 数据， 向 上拉 获取更多
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always restarts from page 1.
                PageNum = 1;
                reqeustNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // reqeustNetworkData clears loadFinish at the start of each list request, so
                // pulling up while a request is pending does not advance PageNum or send a second
                // request.
                if (loadFinish) {
                    PageNum += 1;
                    reqeustNetworkData();
                } else {
                    //恢复刷新的状态
                    httpHandler.sendEmptyMessage(4098);
                }
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //解决添加了headView与footView浮标偏移的问题
                position -= refreshListView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i("onItemClick: position=" + position + ",id=" + id);
                getDetail(position);

                MobclickAgent.onEvent(ExpressionActivity.this, UmengEventKey.expression_click_item);
            }
        });
    }



    /**
     * The tag includes the row index, so each row's request is tagged separately. Only a reply
     * with code "0" is applied. A missing or empty body stores an empty list on the row, and other
     * codes are ignored. Malformed JSON is only printed.
     */
    private void getDetail(final int position){
        final String TAG_GETDETAIL = TAG + "_" + position;
        JSONObject jsonObject = getDetailParams(position);
        LogUtil.d(TAG_GETDETAIL, "getDetail: requestParams=" + jsonObject);
        MyRequest.requestPost("http://www.api-server.example/jsonclient", jsonObject, TAG_GETDETAIL, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG_GETDETAIL, "getDtail.onMySuccess: response=" + response);
                try {
                    String respCode = response.getString("code");
                    if ("0".equals(respCode)) {
                        List<ExpressionBean.ExpressionItem> items;
                        if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                            JSONArray ja = response.getJSONArray("body");

                            Gson gson = new Gson();
                            Type type = new TypeToken<List<ExpressionBean.ExpressionItem>>() {
                            }.getType();
                            items = gson.fromJson(ja.toString(), type);

                        }else{
                            items = new ArrayList<>();
                        }

                        ((ExpressionListAdapter) commonAdapter).mDatas.get(position).items = items;
                        commonAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.exception_network));
            }
        });
    }

    /**
     * Uses the same cmd as the list request with action "3". The row's operdate selects the
     * record, and a child must be selected because its tid is read without a null check.
     */
    private JSONObject getDetailParams(int position){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "117");
        req.put("action", "3");
        req.put("cid", getApp().getCid());
        req.put("tid", getApp().getCurChild().getTid());
        req.put("datetime", ((ExpressionListAdapter)commonAdapter).getItem(position).operdate);
        return req.getJsonObject();
    }


    @Override
    protected void reqeustNetworkData(){
        loadFinish = false;
        JSONObject jsonObject = getParams_2();

        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);

        MyRequest.requestPost("http://www.api-server.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((ExpressionListAdapter)commonAdapter).handleHttpResult(response, PageNum, ExpressionBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.exception_network));

                //恢复刷新的状态
                httpHandler.sendEmptyMessage(4097);
            }
        });
    }

    /**
     * Example: on the third pull-up from page 1, PageNum is 3 and currpage is sent as the string
     * "3".
     */
    private JSONObject getParams_2(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "117");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        req.put("tid", getApp().getCurChild().getTid());
        req.put("currpage", "" + PageNum);

        return req.getJsonObject();
    }

    /** 点击事件 */
    @Override
    public void onClick(View view){
        super.onClick(view);
        if (view == back) {
            finish();
        } else if (view == tv_right) {
            // The right-hand button opens the summary screen.
            startActivity(new Intent(this, ExpressionTotalActivity.class));
        }
    }
}

/*
 * Shows a paged, pull-to-refresh list of information items and opens the detail screen for a
 * tapped row. Pull-down resets PageNum to 1 and pull-up advances it; both call reqeustNetworkData,
 * which posts the request built by getParams_2. The InformationAdapter then parses the response
 * for that page and reports back through httpHandler. When InformationDetailActivity returns with
 * result code 2, the edited bean replaces the row at the returned position and the adapter is
 * rebound.
 */
package com.norneren.client.home.activity;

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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.home.adapter.InformationAdapter;
import com.norneren.client.home.bean.InformationDetailBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;

public class InformationActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {
    private static String TAG = InformationActivity.class.getSimpleName();
    private TextView mTitle;
    private ImageView back;
    /**
     * Filled from the adapter's data on each item click; onActivityResult writes into it, so it
     * stays null until a row has been tapped.
     */
    private ArrayList<InformationDetailBean> list;
    /**
     * One-based page counter; it is sent as currpage and passed to the adapter so the adapter can
     * tell a first page from a later one.
     */
    private int PageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        initActivity();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText(R.string.discovery_information);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        commonAdapter = new InformationAdapter(this, null, R.layout.item_information);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always restarts from the first page, so the adapter receives page 1
                // with the new response.
                PageNum = 1;
                reqeustNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is cleared at the start of every request, so a pull-up while a
                // request is still pending does not advance PageNum and skip a page.
                if (loadFinish) {
                    PageNum++;
                    reqeustNetworkData();
                } else {
                    // hide the footer loading view
                    httpHandler.sendEmptyMessage(4098);
                }
            }
        });
        refreshListView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    protected void reqeustNetworkData() {
        // Cleared before sending; a pull-up is ignored until loadFinish is set true again.
        loadFinish = false;
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost("http://service.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((InformationAdapter) commonAdapter).handleHttpResult(response, PageNum, InformationDetailBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.exception_network));
                // request failed
                httpHandler.sendEmptyMessage(4097);
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "120");
        req.put("action", "1");
        // Falls back to "0" when there is no current child or its tid is null.
        req.put("tid", getApp().getCurChild() != null && getApp().getCurChild().getTid() != null
                ? getApp().getCurChild().getTid() : "0");
        req.put("cid", getApp().getCid());
        // Sends the page as a string, for example "3" after two pull-ups from page 1.
        req.put("currpage", "" + PageNum);
        return req;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position into an adapter index by removing header rows; with one
        // header, position 1 becomes index 0.
        position = position - refreshListView.getRefreshableView().getHeaderViewsCount();
        list = (ArrayList) commonAdapter.getDatas();
        Intent intent = new Intent(this, InformationDetailActivity.class);
        intent.putExtra("information", list.get(position));
        intent.putExtra("position", position);
        // Request code 2 goes with result code 2, which the detail screen sets when it returns.
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        LogUtil.d(TAG, "onItemClick: pos=" + position + ",id=" + id);
        LogUtil.d(TAG, "亲子资讯的ID==" + ((InformationDetailBean) commonAdapter.getItem(position)).getId());
    }

    //接收返回的数据，更新数量
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {

            case 2:
                if (data != null) {
                    // The detail screen returns the launching intent itself, so the "position"
                    // extra set in onItemClick comes back unchanged and picks the row to replace.
                    list.set(data.getIntExtra("position", 0), (InformationDetailBean) data.getParcelableExtra("bean"));
                    ((InformationAdapter) commonAdapter).bindData(list);
                    commonAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}

/*
 * Shows the user's paid sign-ups as a paged pull-to-refresh list with no row actions. init builds
 * the list and loads page 1; pulling down reloads page 1, and pulling up asks for the next page
 * only after the previous load has finished. Each request is built by getParams from PageNum, and
 * the reply goes to SignupPaidAdapter together with httpHandler.
 */
package com.norneren.client.fragment;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.more.adapter.SignupPaidAdapter;
import com.norneren.client.more.bean.SignupBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemePLVBaseFragment;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import org.json.JSONObject;

public class MyPaidSignupFragement extends LemePLVBaseFragment {
    private String TAG = MyPaidSignupFragement.class.getSimpleName();

    /**
     * Sent as "currpage". Reloads set it to 1 and accepted pull-ups add one; the success callback
     * reads its value at reply time.
     */
    private int PageNum = 1;


    public View init(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_mysignup_all, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        loadingView = (View) find(view, R.id.ly_loading);
        emptyView = (View) find(view, R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) find(view, R.id.listview);
        // The adapter starts empty, and no callback is set, so rows here have no button handling.
        commonAdapter = new SignupPaidAdapter(mContext, null, R.layout.mysignupitem);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                reqeustNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // reqeustNetworkData clears loadFinish, so a pull-up during a running load sends
                // message 4098 to httpHandler and leaves PageNum unchanged.
                if (loadFinish) {
                    PageNum++;
                    reqeustNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(4098);
                }

            }
        });

        PageNum = 1;
        reqeustNetworkData();
    }

    /**
     * Posts the list query. On success, the reply, the current PageNum, the bean class and
     * httpHandler go to the adapter.
     */
    private void reqeustNetworkData() {
        loadFinish = false;
        JSONObject jsonObject = getParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost("http://www.service-host.example/jsonclient", jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((SignupPaidAdapter) commonAdapter).handleHttpResult(response, PageNum, SignupBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                // A failure shows the network-error toast and sends message 4097 to httpHandler,
                // without changing PageNum.
                error.printStackTrace();
                Util.toast(getResources().getString(R.string.exception_network));
                httpHandler.sendEmptyMessage(4097);
            }
        });
    }

    /**
     * Parameters are the same as in MyAllSignupFragement's getParams, including actiontype "2";
     * only PageNum varies, as a decimal string.
     */
    private JsonRequest getParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("currpage", PageNum + "");
        req.put("actiontype", "2");
        return req;
    }



}

/*
 * Shows the user's unpaid sign-ups as a paged pull-to-refresh list whose rows can start a payment
 * or cancel the sign-up. init builds the confirm dialog and the list, then loads page 1. Pulling
 * down resets to page 1; pulling up advances only after the previous load has finished. Row
 * buttons call refresh(type, pos), which stores the row in bean; cancelOrder uses that bean when
 * the dialog is confirmed and, on success, reloads page 1 through the local handler. The payment
 * screen returning with request code 1 also reloads page 1.
 */
package com.norneren.client.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.DeleteDialog;
import com.norneren.client.more.adapter.SignupAllAdapter;
import com.norneren.client.more.bean.SignupBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemePLVBaseFragment;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.ShopPayActivity;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import org.json.JSONObject;

/**
 * 功能： 我的待付款报名
 */
public class MyPayingSignupFragement extends LemePLVBaseFragment implements CommonAdapter.CallBack {
    /**
     * Used as the log tag and as the request tag given to MyRequest.requestPost.
     */
    private String TAG = MyPayingSignupFragement.class.getSimpleName();

    /**
     * Page sent as "currpage". Reloads set it to 1 and accepted pull-ups raise it by one; the
     * success callback reads it when the reply arrives.
     */
    private int PageNum = 1;

    //刷新页面数据
    private final int WHAT_REFRESH_DATE = 0x01;
    //刷新数据
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_REFRESH_DATE:
                    //刷新数据
                    reqeustNetworkData();
                    break;
            }
        }
    };

    /**
     * Row chosen by the last button tap. cancelOrder reads it, so refresh(type, pos) must run
     * before the dialog confirms.
     */
    private SignupBean bean;
    private DeleteDialog deleteDialog;

    /**
     * The dialog is created before initView triggers the first load, so it is ready before a row
     * can be tapped.
     */
    public View init(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_mysignup_all, null);
        initDialog();
        initView(view);
        return view;
    }

    private void initView(View view) {
        loadingView = (View) find(view, R.id.ly_loading);
        emptyView = (View) find(view, R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) find(view, R.id.listview);
        commonAdapter = new SignupAllAdapter(mContext, null, R.layout.item_mysignup);
        // This is the same adapter class as the all-signups list; the next line switches it into
        // its paying state. The fragment is registered as callback so row buttons reach
        // refresh(type, pos).
        commonAdapter.setCallBack(this);
        ((SignupAllAdapter) commonAdapter).setPayingState(true);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Current date and time in abbreviated form, used as the pull header's
                // last-updated text.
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
                // Every request clears loadFinish. A pull-up during a running load therefore sends
                // message 4098 to httpHandler instead of requesting the next page.
                if (loadFinish) {
                    PageNum++;
                    reqeustNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(4098);
                }

            }
        });

        // Initial load of page 1 when the view is built.
        PageNum = 1;
        reqeustNetworkData();
    }

    /**
     * Posts the list query. On success, the reply, the page number at reply time, the bean class
     * and httpHandler are handed to the adapter.
     */
    private void reqeustNetworkData() {
        loadFinish = false;
        JSONObject jsonObject = getParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost("http://www.service-host.example/jsonclient", jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((SignupAllAdapter) commonAdapter).handleHttpResult(response, PageNum, SignupBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                // On error it shows the network toast and sends message 4097 to httpHandler;
                // PageNum stays as it was.
                error.printStackTrace();
                Util.toast(getResources().getString(R.string.exception_network));
                httpHandler.sendEmptyMessage(4097);
            }
        });
    }


    /**
     * The single-button confirm dialog ignores the position it is given and calls cancelOrder,
     * which acts on the stored bean.
     */
    private void initDialog() {
        deleteDialog = new DeleteDialog(getActivity());
        deleteDialog.showOneButtonSetText(getResources().getString(R.string.sure), getResources().getString(R.string.confirm_the_cancellation_of_registration));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                cancelOrder();
            }

        });
    }

    /**
     * Same query parameters as the all-signups list. currpage is PageNum as text, for example "2"
     * for the second page.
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

    /**
     * Action "3" with the current user's name and the row's id, actionid and actiontype identifies
     * the sign-up to cancel.
     */
    private JsonRequest doCancel(String id, String actionid, String actiontype) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "3");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("reservename", LemiApp.getInstance().getMy().getUserName());
        req.put("id", id);
        req.put("actionid", actionid);
        req.put("actiontype", actiontype);
        return req;
    }

    /**
     * No body; button taps come through the two-argument form.
     */
    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {
        // The row is stored before the switch, so a later confirm in the dialog cancels the same
        // row that was tapped.
        bean = (SignupBean) commonAdapter.getItem(pos);
        switch (type) {
            case R.id.mysignup_btn_pay:
                //去付款
                Intent intent = new Intent(getActivity(), ShopPayActivity.class);
                intent.putExtra(ShopPayActivity.ACTIVITY_PAY, "1");
                intent.putExtra("productname", bean.getTitle());
                intent.putExtra("desc", getResources().getString(R.string.applicants) + ":" + bean.getReservename() + "\n" + getResources().getString(R.string.telephone) + ":" + bean.getReservemobile() + "\n" + getResources().getString(R.string.mysignup_orderid) + bean.getOrderid());
                intent.putExtra("amounts", bean.getPrice());
                intent.putExtra("orderid", bean.getOrderid());
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.mysignup_btn_cancel:
                //显示删除dialog
                showCancelDailog(pos);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("TAG", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so any return from the payment screen reloads page 1,
        // whatever its resultCode.
        if (requestCode == 1) {
            PageNum = 1;
            reqeustNetworkData();
        }
    }

    /**
     * 删除
     */
    protected void showCancelDailog(int positions) {
        // The dialog opens only when the adapter returns a row for that position.
        if (commonAdapter.getItem(positions) != null) {

            deleteDialog.showDeleteDialog(positions);
        }
    }


    /**
     * 取消
     */
    protected void cancelOrder() {
        String id = bean.getId();
        String actionid = bean.getActionid();
        String actiontype = bean.getActiontype();
        JSONObject request = doCancel(id, actionid, actiontype).getJsonObject();
        LogUtil.d(TAG, request.toString());
        // loadFinish is cleared during the cancel so that a pull-up cannot page at the same time.
        loadFinish = false;
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + request);
        MyRequest.requestPost("http://www.service-host.example/jsonclient", request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                // PageNum must be 1 before the queued reload runs, because getParams reads it
                // then.
                PageNum = 1;
                handler.sendEmptyMessage(WHAT_REFRESH_DATE);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getResources().getString(R.string.exception_network));
                httpHandler.sendEmptyMessage(4097);
            }
        });
    }


}

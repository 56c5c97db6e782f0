/*
 * Shows the homework list for the current child in a pull-to-refresh list, fetching pages by POST
 * from a JSON endpoint. Pulling down calls refreshListData, which resets page to 1. Pulling up
 * calls loadMoreData with the current page. Both parse the reply in the network callback and post
 * a message to myhandler, whose handleMessage applies the result to the shared data list, adapter,
 * page counter and loadFinish flag, and switches between the loading, empty and list views.
 * Tapping a row opens HomeworkReplyActivity, and a result code of 2 coming back reloads the list
 * from page 1.
 */
package com.norneren.client.study.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.ui.HomeworkReplyActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.study.adapter.HomeWorkAdapter;
import com.norneren.client.study.bean.HomeWorkBean;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：家校通信-家庭作业-作业列表
 *
 */
public class HomeNewWorkActivity extends Activity implements View.OnClickListener {

    /**
     * TAG is used as the Volley request tag, in log lines and as the suffix of the analytics page
     * and event name.
     */
    private String TAG = "HomeNewWorkActivity";

    private ImageView back;
    private TextView tv_title;
    private TextView add_tv;
    private LinearLayout ly_loading;
    private RelativeLayout empty_list_item;

    private HomeWorkAdapter adapter;
    private List<HomeWorkBean> data;
    /**
     * Holds the next currpage to send. A refresh sends 1 and leaves it at 2 on success, and each
     * successful load-more sends the current value and then adds one, so the sequence is 1, 2, 3
     * and so on.
     */
    private int page = 1; //下拉刷新的数据页数
    /**
     * True when a pull-up may start a load-more request. It is cleared while that request is in
     * flight and stays false once the server returns an empty page, so later pull-ups only repeat
     * the all-loaded toast.
     */
    private boolean loadFinish = true;//判断刷新状态
    private PullToRefreshListView listview;

    /**
     * Message codes let the network callbacks tell handleMessage which outcome to apply to the
     * views.
     */
    private static final int LOAD_REFRESH_DATA_SUCCESS = 0x1001;
    private static final int LOAD_REFRESH_DATA_FAIL = 0x1002;
    private static final int LOAD_MORE_DATA_SUCCESS = 0x1003;
    private static final int LOAD_MORE_DATA_FAIL = 0x1004;
    private static final int LOAD_ALL_DATA_SUCCESS = 0x1005;
    private static final int LOAD_REFRESH_DATA_NOT_DATA = 0x1006;

    /**
     * Created while the activity is built, so it is bound to that thread's looper and every view
     * change from the network callbacks runs inside handleMessage on that thread.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_REFRESH_DATA_SUCCESS:
                    // msg.obj carries the list that parserItemJson built, passed in through
                    // obtainMessage.
                    List<HomeWorkBean> refreshDataList = (List<HomeWorkBean>) msg.obj;
                    loadRefreshDataSuccessByHandler(refreshDataList);
                    break;
                case LOAD_REFRESH_DATA_FAIL:
                    loadRefreshDataFailByHandler();
                    break;
                case LOAD_MORE_DATA_SUCCESS:
                    List<HomeWorkBean> moreDataList = (List<HomeWorkBean>) msg.obj;
                    loadMoreDataSuccessByHandler(moreDataList);
                    break;
                case LOAD_MORE_DATA_FAIL:
                    // A failed load-more only stops the spinner and allows the next pull-up, and
                    // the rows already shown stay as they are.
                    listview.onRefreshComplete();
                    loadFinish = true;
                    break;
                case LOAD_ALL_DATA_SUCCESS:
                    loadAllDataSuccessByHandler();
                    break;
                case LOAD_REFRESH_DATA_NOT_DATA:
                    // Shows the empty layout, then falls through into default, which does nothing
                    // more.
                    loadRefreshDataNotData();

                default:
                    break;
            }
        }
    };

    /**
     * Replaces all rows with the first page. page goes from 1 to 2, so the next pull-up asks for
     * page 2, and loadFinish is set back to true even after an earlier all-loaded state.
     */
    private void loadRefreshDataSuccessByHandler(List<HomeWorkBean> refreshDataList) {
        loadFinish = true;
        page++;
        listview.onRefreshComplete();
        data.clear();
        data.addAll(refreshDataList);
        adapter.notifyDataSetChanged();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
    }

    /**
     * A failed refresh hides the list and shows the empty layout even if rows were shown before.
     */
    private void loadRefreshDataFailByHandler() {
        loadFinish = true;
        listview.onRefreshComplete();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
    }

    /**
     * Appends the new page after the existing rows instead of clearing them.
     */
    private void loadMoreDataSuccessByHandler(List<HomeWorkBean> moreDataList) {
        listview.onRefreshComplete();
        loadFinish = true;
        page++;
        data.addAll(moreDataList);
        adapter.notifyDataSetChanged();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves loadFinish false, so onPullUpToRefresh sends no more requests until a refresh that
     * returns rows sets it back to true.
     */
    private void loadAllDataSuccessByHandler() {
        listview.onRefreshComplete();
        loadFinish = false;
        Util.toast(getString(R.string.loading_complete));
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the rows and shows the empty layout. page and loadFinish are left unchanged.
     */
    private void loadRefreshDataNotData() {
        listview.onRefreshComplete();
        data.clear();
        adapter.notifyDataSetChanged();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home_work);
        initView();
        setListenerToView();
        // The first load runs only after initView and setListenerToView, because the reply path
        // touches listview, adapter and data.
        refreshListData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myhandler != null) {
            // Drops any pending result messages, so no handler method updates views after the
            // activity is destroyed.
            myhandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                hideSoftInputView();
                finish();
                // Slide-out animation for going back, the mirror of the one used when a row opens
                // a reply screen.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            default:
                break;
        }
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.homework);
        add_tv = (TextView) findViewById(R.id.add_tv);
        ly_loading = (LinearLayout) findViewById(R.id.ly_loading);
        empty_list_item = (RelativeLayout) findViewById(R.id.empty_list_item);
        // The adapter gets this same list instance. The handler methods change it in place and
        // then call notifyDataSetChanged, so it must not be replaced with a new list.
        data = new ArrayList<>();
        adapter = new HomeWorkAdapter(this, R.layout.home_new_homework_listview_item, data);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // The "last updated" label shows the current date and time, abbreviated.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        listview.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        listview.setAdapter(adapter);
    }

    private void setListenerToView() {
        back.setOnClickListener(this);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshListData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A true flag means no request is pending and the end has not been reached, so the
                // flag is cleared before the request to block duplicate pull-ups.
                if (loadFinish) {
                    loadFinish = false;
                    loadMoreData();
                } else {
                    // Reached both while a load-more is still running and after everything has
                    // loaded. In either case it only ends the pull animation and shows the
                    // loading-complete toast.
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                LogUtil.i("position=" + position);
                // The click position is one ahead of the data index, so position 1 maps to
                // data.get(0).
                HomeWorkBean homeWorkBean = data.get(position - 1);
                Intent i = new Intent(HomeNewWorkActivity.this, HomeworkReplyActivity.class);
                i.putExtra("id", homeWorkBean.id);
                i.putExtra("title", homeWorkBean.title);
                i.putExtra("content", homeWorkBean.content);
                i.putExtra("position", position);
                // Request code 2 is sent, but onActivityResult reacts only to the result code.
                startActivityForResult(i, 2);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }

    public void hideSoftInputView() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only if some view has focus, because the window token comes from that
        // view.
        if (imm != null) {
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 功能描述：下拉刷新列表，属于重新加载列表，不是更新ListView
     */
    private void refreshListData() {
        // Reset before getHomeWorkInfo reads page, so a refresh always asks for the first page.
        page = 1;
        JSONObject request = getHomeWorkInfo().getJsonObject();
        LogUtil.d(TAG, request.toString());
        // The reply arrives through VolleyInterface. Success goes to the refresh parser, and a
        // network error shows a toast and posts the refresh-failure message.
        MyRequest.requestPost("http://server.example/jsonclient", request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject json) {
                LogUtil.d(TAG, json.toString());
                parserRefreshListJson(json);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast(getString(R.string.exception_network));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            }

        });

    }

    /**
     * 功能描述：解析对应的刷新数据列表Json数据
     */
    private void parserRefreshListJson(JSONObject json) {
        // On a JSONException the refresh is handled as a failure.
        try {
            // Only a code of "0" counts as success. Any other value shows a failure toast and is
            // treated like a network error.
            String code = json.getString("code");
            if (!"0".equals(code)) {
                Util.toast(getString(R.string.fail_network));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            } else {
                // getJSONArray throws when "body" is missing or not an array, which leads to the
                // catch below and a refresh failure.
                JSONArray body = json.getJSONArray("body");
                if (body != null && body.length() > 0) {
                    List<HomeWorkBean> jsonToList = parserItemJson(body);
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, jsonToList));
                } else {
                    //接口返回的是空数据解析，设置为空布局显示，并提示加载完成
                    Util.toast(getString(R.string.loading_complete));
                    // An empty first page clears the list and shows the empty layout.
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
        }
    }

    /**
     * 功能描述：解析列表Body数据
     */
    private List<HomeWorkBean> parserItemJson(JSONArray body) throws JSONException {
        // Every field except "file" is read with getString, which throws JSONException when a key
        // is missing. One bad item therefore discards the whole page, and the calling parser
        // reports a failure.
        List<HomeWorkBean> list = new ArrayList<HomeWorkBean>();
        for (int i = 0; i < body.length(); i++) {
            JSONObject jsonObject = body.getJSONObject(i);
            HomeWorkBean homeWorkBean = new HomeWorkBean();
            homeWorkBean.id = jsonObject.getString("id");
            homeWorkBean.content = jsonObject.getString("content");
            homeWorkBean.title = jsonObject.getString("title");
            homeWorkBean.viewtotal = jsonObject.getString("viewtotal");

            homeWorkBean.opermobile = jsonObject.getString("opermobile");
            homeWorkBean.photourl = jsonObject.getString("photourl");
            homeWorkBean.replytotal = jsonObject.getString("replytotal");
            // opertime is reformatted by Util.strToDate with the pattern "yyyy-MM-dd HH:mm" before
            // it is stored.
            homeWorkBean.opertime = Util.strToDate(2, jsonObject.getString("opertime"), "yyyy-MM-dd HH:mm");
            homeWorkBean.opername = jsonObject.getString("opername");
            homeWorkBean.classid = jsonObject.getString("classid");
            // "file" is optional, so it is read only when present and otherwise left at the bean's
            // default.
            if (jsonObject.has("file")) {
                homeWorkBean.file = jsonObject.getString("file");
            }

            list.add(homeWorkBean);
        }
        return list;
    }

    /**
     * 功能描述：加载更多
     */
    private void loadMoreData() {
        // Unlike a refresh, this keeps page as it is, which is the page after the last one loaded.
        JSONObject request = getHomeWorkInfo().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://server.example/jsonclient", request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject json) {
                LogUtil.d(TAG, json.toString());
                parserLoadMoreListJson(json);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast(getString(R.string.exception_network));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            }

        });
    }


    /**
     * 功能描述：解析加载更多的列表Json数据
     */
    private void parserLoadMoreListJson(JSONObject json) {
        try {
            String code = json.getString("code");
            // A non-zero code ends the pull and allows another try, without changing the rows.
            if (!"0".equals(code)) {
                Util.toast(getString(R.string.fail_network));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            } else {
                JSONArray body = json.getJSONArray("body");
                if (body != null && body.length() > 0) {
                    List<HomeWorkBean> jsonToList = parserItemJson(body);
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, jsonToList));
                } else {
                    //加载完成，提示Toast
                    Util.toast(getString(R.string.loading_complete));
                    // An empty page marks the end of the list. LOAD_ALL_DATA_SUCCESS leaves
                    // loadFinish false so no further pages are requested.
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
        }
    }

    /**
     * 功能描述：报文对应的请求Json数据
     */
    private JsonRequest getHomeWorkInfo() {
        // Builds the same request for refresh and load-more. Only currpage changes between the
        // two.
        LemiApp lemiApp = (LemiApp) this.getApplication();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "39");
        req.put("action", "1");
        // The date window from 2000-01-01 to 2099-01-01 is fixed, so no items are filtered out by
        // date.
        req.put("datetime", "2000-01-01");
        req.put("datetime1", "2099-01-01");
        req.put("currpage", page + "");
        // Falls back to "0" when there is no current child or the child has no tid.
        req.put("tid", lemiApp.getCurChild() != null && lemiApp.getCurChild().getTid() != null ? lemiApp.getCurChild().getTid() : "0");
        req.put("cid", lemiApp.getCid());
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 from the reply screen triggers a full reload from page 1, and the
        // request code is not checked.
        if (resultCode == 2) {
            refreshListData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls here and in onPause bracket the time the screen is visible
        // for analytics.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
        /** 统计时长 **/
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG); // 统计页面
        // Closes the page-time measurement that onResume opened.
        MobclickAgent.onPause(this);
    }
}

/*
 * Lists grade records in a pull-to-refresh list, one server page at a time. initView and
 * setListenerToView override base-class hooks to bind the views, the GradeAdapter and the pull
 * listeners. Each pull calls reqeustNetworkData, which posts the body from getParams_2 for the
 * page in PageNum. The response goes to the adapter together with that page number and
 * httpHandler. PageNum and the inherited loadFinish flag are the state that keeps pull-down and
 * pull-up in step.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.home.adapter.GradeAdapter;
import com.norneren.client.home.bean.GradeBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Summary：我的成绩Activity
 */
public class FindGradeActivity extends LemePLVBaseActivity {

    private static String TAG = "FindGradeActivity";
    // 基本组件
    private ImageView back;
    private TextView mTitle;
    /**
     * One-based page number sent as currpage; pull-down resets it to 1 and pull-up raises it.
     */
    private int PageNum = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_grade);
        initActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        back = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText(R.string.result_query);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data and is filled by handleHttpResult when responses arrive.
        commonAdapter = new GradeAdapter(this, null, R.layout.sc_grade_item);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        back.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always restarts from page 1, so the adapter receives PageNum 1 for the
                // fresh result.
                PageNum = 1;
                reqeustNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is cleared at the start of each request, so a pull-up while one is
                // pending does not raise PageNum and sends message 4098 to httpHandler instead;
                // for example, on page 2 with a request pending, PageNum stays at 2.
                if (loadFinish) {
                    PageNum++;
                    reqeustNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(4098);
                }
            }
        });
    }

    @Override
    protected void reqeustNetworkData() {
        // Cleared before posting so overlapping pull-ups are turned away until the flag is set
        // again.
        loadFinish = false;
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost("http://www.app-server.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((GradeAdapter) commonAdapter).handleHttpResult(response, PageNum, GradeBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.exception_network));
                // Failure is reported through httpHandler with message 4097, the same handler the
                // adapter receives on success.
                httpHandler.sendEmptyMessage(4097);
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "38");
        req.put("action", "1");
        // A fixed range from 2000-01-01 to 2099-01-01, so the client applies no date filter beyond
        // that window.
        req.put("datetime", "2000-01-01");
        req.put("datetime1", "2099-01-01");
        // Falls back to "0" when there is no current child or its tid is null.
        req.put("tid",(getApp().getCurChild() != null && getApp().getCurChild().getTid() != null
                ? getApp().getCurChild().getTid() : "0"));
        req.put("cid", getApp().getCid());
        // Sent as a string, for example "3" for the third page.
        req.put("currpage", "" + PageNum);
        return req;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.grow_grade);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.grow_grade);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.grow_grade);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back:
                // Closes the screen with the left-to-right transition.
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            default:
                break;

        }
    }

}

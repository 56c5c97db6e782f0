/*
 * Shows a pull-to-refresh grid of works fetched page by page from a server as JSON. onCreate
 * builds the views, wires the listeners and starts the first refresh. Pull-down and pull-up both
 * build the same request from getWorksRequest, which reads the shared page counter, and post it.
 * The responses are parsed into WorksBean lists. Each outcome is sent as a message to myhandler,
 * whose cases update the data list, the adapter, page, loadFinish and the visibility of the grid,
 * the loading bar and the empty view.
 */
package com.norneren.client.home.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.R;
import com.norneren.client.home.adapter.WorksAllAdapter;
import com.norneren.client.home.bean.WorksBean;
import com.norneren.client.service.JsonRequest;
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
 * 全部作品
 */
public class HomeWorksAllActivity extends Activity implements View.OnClickListener {

    /**
     * Used as the log tag, as the tag passed with each request and, prefixed, as the analytics
     * page and event name.
     */
    private final static String TAG = "HomeWorksAllActivity";

    /**
     * Message codes that myhandler switches on; the parsers and error callbacks send them instead
     * of touching views directly.
     */
    private final static int LOAD_REFRESH_DATA_SUCCESS = 4097;
    private final static int LOAD_REFRESH_DATA_FAIL = 4098;
    private final static int LOAD_MORE_DATA_SUCCESS = 4099;
    private final static int LOAD_MORE_DATA_FAIL = 4100;
    private final static int LOAD_ALL_DATA_SUCCESS = 4101;
    private final static int LOAD_REFRESH_DATA_NOT_DATA = 4102;
    /**
     * One-based page sent as currpage. Pull-down resets it to 1, and each successful refresh or
     * load-more adds one, so after a refresh the next pull-up asks for page 2.
     */
    private int page = 1;

    private RelativeLayout empty_list_item;

    private PullToRefreshGridView works_all_gridview;

    /**
     * Backs the adapter; it is only changed inside the handler's UI methods, each followed by
     * notifyDataSetChanged.
     */
    private List<WorksBean> data;
    private WorksAllAdapter worksAllAdapter;

    private LinearLayout ly_loading;//加载进度条

    private ImageView back;
    private TextView tv_title;

    /**
     * Gates pull-up loading. It is false while a load-more request is pending and after the end of
     * the list has been reached, and the handler sets it back to true on refresh success or
     * failure and on load-more success or failure.
     */
    private boolean loadFinish = true;

    /**
     * Sent unchanged as the querytype and type fields of every request.
     */
    private String queryType = "1";
    private String type = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_all_works);

        initView();
        setListenerToView();
        // Runs with page still at its initial 1, so the first screen shows the first page.
        refreshListData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no UI update runs against a destroyed activity.
        if (myhandler != null) {
            myhandler.removeCallbacksAndMessages(null);
        }
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("全部作品");
        ly_loading = (LinearLayout) findViewById(R.id.ly_loading);
        empty_list_item = (RelativeLayout) findViewById(R.id.empty_list_item);

        works_all_gridview = (PullToRefreshGridView) findViewById(R.id.works_all_gridview);
        data = new ArrayList<>();
        // Initial "last updated" text for the pull header, the current date and time in
        // abbreviated form.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_ALL);
        works_all_gridview.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        worksAllAdapter = new WorksAllAdapter(data, this, R.layout.home_works_all_gridview_itemview);
        works_all_gridview.setAdapter(worksAllAdapter);
    }

    private void setListenerToView() {
        back.setOnClickListener(this);
        works_all_gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resets paging before the request is built, because getWorksRequest reads page
                // when refreshListData calls it.
                page = 1;
                refreshListData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Only one load-more may start at a time; clearing the flag here makes a second
                // pull-up before the reply take the else branch.
                if (loadFinish) {
                    loadFinish = false;
                    loadMoredData();
                } else {
                    // Ends the pull animation and shows the all-loaded toast without sending a
                    // request.
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        works_all_gridview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LogUtil.i("用户选中了   position=" + position);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back://返回
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }

    private void refreshListData() {
        // The request carries the page value current at this moment.
        JSONObject request = getWorksRequest().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://server.example/jsonclient", request, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, result.toString());
                        parserRefreshListJson(result);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.toast("下拉刷新失败");
                        // Failure hides the grid and shows the empty view through the handler.
                        myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    private void loadMoredData() {
        JSONObject request = getWorksRequest().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://server.example/jsonclient", request, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, result.toString());
                        parserLoadMoreJson(result);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.toast("下拉刷新失败");
                        myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                    }
                });
    }

    /**
     * A code other than "0" or a JSON error counts as failure. A non-empty body becomes
     * LOAD_MORE_DATA_SUCCESS carrying the parsed list, and an empty body signals that every page
     * has been loaded.
     */
    private void parserLoadMoreJson(JSONObject jsonObject) {
        try{
            String code = jsonObject.getString("code");
            if (!"0".equals(code)) {
                Util.toast(getString(R.string.load_more_data_failed));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            } else {
                JSONArray bodyArray = jsonObject.getJSONArray("body");
                if (bodyArray != null && bodyArray.length() > 0) {
                    List<WorksBean> array = parserItemJson(bodyArray);
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, array));
                } else {
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
        }
    }

    /**
     * Same checks as the load-more parser, except that an empty body shows the empty view instead
     * of the all-loaded state.
     */
    private void parserRefreshListJson(JSONObject jsonObject) {
        try {
            String code = jsonObject.getString("code");
            if (!"0".equals(code)) {
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            } else {
                JSONArray bodyArray = jsonObject.getJSONArray("body");
                if (bodyArray != null && bodyArray.length() > 0) {
                    List<WorksBean> array = parserItemJson(bodyArray);
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, array));
                } else {
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
        }
    }

    /**
     * getString throws when a key is missing, so one incomplete item fails the whole page. loc
     * alone is optional and stays unset when absent or null.
     */
    private List<WorksBean> parserItemJson(JSONArray bodyArray) throws JSONException {
        List<WorksBean> temp = new ArrayList<>();
        for (int i = 0; i < bodyArray.length(); i++) {
            JSONObject jsonObject = bodyArray.getJSONObject(i);
            WorksBean worksBean = new WorksBean();
            worksBean.id = jsonObject.getString("id");
            // The files string is turned into a list of image names, or null when empty.
            worksBean.files = getphotoUrl(jsonObject.getString("files"));
            worksBean.opertime = jsonObject.getString("opertime");
            worksBean.praisecount = jsonObject.getString("praisecount");
            worksBean.replytotal = jsonObject.getString("replytotal");
            worksBean.content = jsonObject.getString("content");
            worksBean.opername = jsonObject.getString("opername");
            worksBean.photourl = jsonObject.getString("photourl");
            worksBean.label = jsonObject.getString("label");
            worksBean.address = jsonObject.getString("address");
            if (!jsonObject.isNull("loc")) {
                worksBean.loc = jsonObject.getString("loc");
            }
            worksBean.praisestate = jsonObject.getString("praisestate");
            temp.add(worksBean);
        }
        return temp;
    }

    /**
     * Returns null for an empty input. "a.jpg" gives [a.jpg], and "a.jpg;;b.jpg" gives [a.jpg,
     * b.jpg] because empty pieces are skipped.
     */
    private ArrayList<String> getphotoUrl(String names) {

        ArrayList<String> files = null;
        if (!TextUtils.isEmpty(names)) {
            files = new ArrayList<>();
            if (names.indexOf(";") == -1) {
                files.add(names);
            } else {
                String imgs[] = names.split(";");
                for (int j = 0; j < imgs.length; j++) {
                    if (!TextUtils.isEmpty(imgs[j])) {
                        files.add(imgs[j]);
                    }
                }
            }
        }

        return files;
    }

    /**
     * Builds the query for the works list from fixed command fields, the app's cid, a tid and the
     * current page.
     */
    private JsonRequest getWorksRequest() {
        LemiApp lemiApp = (LemiApp) getApplication();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "1");//行为
        req.put("cid", lemiApp.getCid());

        LogUtil.d(TAG, "lemiApp.getCid()=" + lemiApp.getCid() + ",lemiApp.getCurChild()=" + lemiApp.getCurChild());
        // tid falls back to cid when no current child is set or when the child's tid is "0";
        // otherwise the child's tid is sent.
        if (lemiApp.getCurChild() == null) {
            req.put("tid", lemiApp.getCid());
        } else {
            if ("0".equals(lemiApp.getCurChild().getTid())) {
                req.put("tid", lemiApp.getCid());
            } else {
                req.put("tid", lemiApp.getCurChild().getTid());
            }
        }
        req.put("querytype", queryType);
        req.put("type", type);
        // Sent as a string, for example "2" after one successful refresh.
        req.put("currpage", "" + page);
        return req;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing and logs a visit event; onPause ends the same page name, so the two
        // must stay paired.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Created with the activity on the main thread, so every case below runs on that thread and
     * may touch views. msg.obj carries the parsed list only for the two success codes.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_REFRESH_DATA_SUCCESS://下拉刷新成功
                {
                    loadRefreshDataSuccessByHandler((List<WorksBean>) msg.obj);
                }
                break;
                case LOAD_REFRESH_DATA_FAIL://下拉刷新失败
                {
                    loadRefreshDataFailByHandler();
                }
                break;
                case LOAD_REFRESH_DATA_NOT_DATA: {
                    loadRefreshDataNotData();
                }
                break;
                case LOAD_ALL_DATA_SUCCESS:
                    loadAllDataSuccessByHandler();
                    break;
                case LOAD_MORE_DATA_SUCCESS:
                    loadMoreDataSuccessByHandler((List<WorksBean>) msg.obj);
                    break;
                case LOAD_MORE_DATA_FAIL:
                    // Load-more failure keeps page unchanged and re-enables pull-up so the same
                    // page can be asked for again.
                    works_all_gridview.onRefreshComplete();
                    loadFinish = true;
                    break;
                default:
                    break;
            }
        }
    };

    ///////////////////////////handler for UI///////////////////////////////////////////
    //  下拉刷新成功
    private void loadRefreshDataSuccessByHandler(List<WorksBean> temp) {
        // Replaces the list with the first page and moves page to 2, so the next pull-up continues
        // from there.
        loadFinish = true;
        page++;
        works_all_gridview.onRefreshComplete();
        // Clearing before adding drops items from earlier pages, so a refresh always starts the
        // list over.
        data.clear();
        data.addAll(temp);
        worksAllAdapter.notifyDataSetChanged();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        works_all_gridview.setVisibility(View.VISIBLE);
    }

    //  下拉刷新失败
    private void loadRefreshDataFailByHandler() {
        loadFinish = true;

        works_all_gridview.onRefreshComplete();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        works_all_gridview.setVisibility(View.GONE);
    }

    /**
     * Appends the new page after the existing items and advances page by one.
     */
    private void loadMoreDataSuccessByHandler(List<WorksBean> temp) {
        works_all_gridview.onRefreshComplete();
        loadFinish = true;
        page++;
        data.addAll(temp);
        worksAllAdapter.notifyDataSetChanged();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        works_all_gridview.setVisibility(View.VISIBLE);
    }

    private void loadAllDataSuccessByHandler() {
        works_all_gridview.onRefreshComplete();
        // Keeps pull-up disabled, so later pull-ups only repeat this toast until a pull-down
        // refresh succeeds or fails and sets the flag back to true.
        loadFinish = false;
        Util.toast("数据已经全部加载完成");
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        works_all_gridview.setVisibility(View.VISIBLE);
    }

    /**
     * An empty first page clears the list and shows the empty view; page and loadFinish are left
     * as they were.
     */
    private void loadRefreshDataNotData() {
        works_all_gridview.onRefreshComplete();
        data.clear();
        worksAllAdapter.notifyDataSetChanged();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        works_all_gridview.setVisibility(View.GONE);
    }
}

/*
 * Shows the current user's watch history as a paged pull-to-refresh list, opens an entry when it
 * is tapped, and can clear the whole history on the server. onCreate gives the adapter the shared
 * mRowsTotal list and calls showLocalData with TAG. When checkNetState allows it, onCreate then
 * calls fetchData2, which posts the request built by doQuery and passes the reply to showData.
 * showData parses one page with parseRows, replaces or extends mRowsTotal, and settles the refresh
 * state. Paging and refresh state (mPageNum, rows, pos, isFresh, isUpFresh, isDownFresh) live in
 * the base activity, so doQuery must run before each showData.
 */
package com.norneren.client.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.home.activity.PlayVideoFullScreenActivity;
import com.norneren.client.home.activity.StudySpaceDetailsActivity;
import com.norneren.client.more.adapter.WatchRecordAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 观看记录
 *
 */
public class WatchRecordActivity extends LemiActivity implements View.OnClickListener {
    private static final String TAG = WatchRecordActivity.class.getSimpleName();

    private PullToRefreshListView mListView;
    private WatchRecordAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_watch_record);
        setBackEvent();
        mLoadingView = findViewById(R.id.ly_loading);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        // The adapter is given mRowsTotal, the same list showData clears and appends to, so it
        // must exist before any reply is handled.
        adapter = new WatchRecordAdapter(this, mRowsTotal, R.layout.item_watch_record);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        initIndicator(mListView);
        initRefreshListener(mListView);
        setItemClickEvent();
        // Whatever showLocalData puts on screen stays there when checkNetState fails, because
        // fetchData2 is then never called.
        showLocalData(TAG);
        if (checkNetState())
            fetchData2();
    }

    /**
     * On success the loading view is hidden and the raw reply goes to showData. On error only the
     * loading view and any pull in progress are reset, so the list keeps its rows and mPageNum
     * keeps whatever doQuery set.
     */
    @Override
    public void fetchData2() {
        JSONObject jo = doQuery().getJsonObject();
        LogUtil.d(TAG, jo.toString());
        MyRequest.requestPost("http://api.example/jsonclient", jo, "9", new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                mLoadingView.setVisibility(View.GONE);
                showData(result.toString());
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoadingView.setVisibility(View.GONE);
                LogUtil.d(TAG, error);
                // Ending the pull and clearing all three flags keeps the next doQuery from
                // treating a new request as part of the failed pull.
                if (isFresh) {
                    mListView.onRefreshComplete();
                    isDownFresh = false;
                    isUpFresh = false;
                    isFresh = false;
                }
            }
        });
    }

    /**
     * 参数
     */
    private JsonRequest doQuery() {
        // Builds the list request (cmd 83, action 4) for this cid and user id. It also moves
        // mPageNum, so each call changes paging state.
        JsonRequest params = new JsonRequest();
        params.put("cmd", "83");
        params.put("action", "4");
        params.put("cid", getApp().getCid());
        params.put("tid", getApp().getMy().getId());
        // On a pull-up, page 1 always advances; later pages advance only when the previous batch
        // in rows was non-empty. For example, after page 3 returned nothing, the next pull-up asks
        // for page 3 again rather than page 4.
        if (isUpFresh) {//上拉时累加
            if (mPageNum == 1)
                mPageNum++;
            else if (rows.size() != 0)
                mPageNum++;
        }
        // This is checked after the pull-up branch, so a pull-down always wins and restarts at
        // page 1.
        if (isDownFresh) {//下拉时重置
            mPageNum = 1;
        }
        params.put("currpage", String.valueOf(mPageNum));
        return params;
    }

    @Override
    protected void showData(String data) {
        // Only a reply whose code is "0" changes the list. Any parse error is logged and
        // swallowed, leaving the list and the refresh flags as they were.
        try {
            JSONObject obj = new JSONObject(data);
            if ("0".equals(obj.getString("code"))) {
                // A missing or empty body becomes an empty rows list, which still reaches the
                // page-1 check (placeholder) and the pull-up check (no-more-data toast) below.
                if (obj.has("body") && obj.getJSONArray("body").length() >= 1) {
                    JSONArray array = obj.getJSONArray("body");
                    rows = this.parseRows(array);
                } else
                    rows = this.parseRows(null);

                if (rows != null) {
                    // Page 1 replaces the whole list, and pos records where the new rows start.
                    // With 20 rows held and 10 new, pos is 20 and the list holds 30; page 1 always
                    // gives pos 0.
                    if (mPageNum == 1)
                        mRowsTotal.clear();
                    pos = mRowsTotal.size();
                    mRowsTotal.addAll(rows);
                    adapter.bindData(mRowsTotal);
                }

                // The adapter is attached and the empty-state check runs only for page 1. That
                // covers the first load, a pull-down and the reload after clearing.
                if (mPageNum == 1) {//刚进入
                    mListView.setAdapter(adapter);
                    initList();
                    adapter.notifyDataSetChanged();
                }
                if (isFresh) {//调用过刷新
                    mListView.onRefreshComplete();
                    if (isDownFresh) {
                        mListView.getRefreshableView().setSelection(0);
                        isDownFresh = false;
                    }
                    if (isUpFresh) {
                        adapter.notifyDataSetChanged();
                        // Scrolls so that position pos sits 40 px below the top of the list.
                        mListView.getRefreshableView().setSelectionFromTop(pos, 40);//滚动到第一个刷新的数据
                        if (rows.size() == 0) {
                            Toast.makeText(this, getResources().getString(R.string.nodata_can_load), Toast.LENGTH_SHORT).show();
                        }
                        isUpFresh = false;
                    }
                    isFresh = false;
                }
            }
        } catch (Exception ex) {
            LogUtil.d("showData", ex);
        }
    }

    /**
     * Turns each body object into a map of six string fields. An object lacking any of them makes
     * getString throw and is skipped on its own. A null array yields an empty list, never null.
     * The page is sorted newest first by comparing opertime as strings, which follows time order
     * only when all values share one fixed-width format. The sort covers this page only, not rows
     * already in mRowsTotal.
     */
    public List<HashMap<String, String>> parseRows(JSONArray array) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();

                    hash.put("id", obj.getString("id"));
                    hash.put("type", obj.getString("type"));
                    hash.put("opertime", obj.getString("opertime"));
                    hash.put("title", obj.getString("title"));
                    hash.put("time", obj.getString("time"));
                    hash.put("url", obj.getString("url"));

                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("announce", ex);
                }
            }
            if (!listvalue.isEmpty()) {
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {

                    @Override
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        return object2.get("opertime").compareTo(object1.get("opertime"));
                    }
                });
            }
        }
        return listvalue;
    }

    /**
     * 是否有数据,显示提示
     */
    @SuppressWarnings("deprecation")
    private void initList() {
        // Chooses between the placeholder and the list from rows, the latest page. It is called
        // only for page 1, where rows and mRowsTotal hold the same entries.
        LogUtil.d(TAG, "" + rows.size());
        if (rows == null || rows.isEmpty()) {
            Util.setEmptyListItemVisible(this, getResources().getString(R.string.you_are_not_currently_viewing_history));
            mListView.setVisibility(View.INVISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.empty_list_item)).setVisibility(View.GONE);
        }
    }

    /**
     * 点击item事件
     */
    private void setItemClickEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list header, so positions shift down by one into mRowsTotal
                // and a tap on the header is ignored.
                int index = position - 1;//减去列表头部
                if (index >= 0) {
                    HashMap<String, String> temp = mRowsTotal.get(index);
                    String type = temp.get("type");
                    String url = temp.get("url");
                    String resourceId = temp.get("id");
                    LogUtil.i("点击了position=" + position + ",type=" + type + ",url=" + url);
                    // Type "1" opens the details screen in "record" play mode with url, title and
                    // id. Type "2" opens the full-screen player with the url and id. Any other
                    // type does nothing.
                    if ("1".equals(type)) {
                        String title = temp.get("title");
                        Intent intent = new Intent(WatchRecordActivity.this, StudySpaceDetailsActivity.class);
                        intent.putExtra("playtype", "record");
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        intent.putExtra("id", resourceId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    }

                    if ("2".equals(type)) {
                        Intent it = new Intent(WatchRecordActivity.this, PlayVideoFullScreenActivity.class);
                        it.putExtra("videoUrl", url);
                        it.putExtra("currentId", resourceId);
                        startActivity(it);
                        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    }
                }
            }
        });
    }

    /**
     * 清除,
     */
    private void clearRecord() {
        // Asks the server to wipe the history (action 5) behind a progress dialog that both
        // callbacks hide.
        Util.showProgress(this, getResources().getString(R.string.clearing_history), false);
        JSONObject jo = doClear().getJsonObject();
        LogUtil.d(TAG, jo.toString());
        MyRequest.requestPost("http://api.example/jsonclient", jo, "9", new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                Util.hideProgress();
                LogUtil.d(TAG, result.toString());
                try {
                    if (result.getString("code").equals("0")) {
                        // Resetting to page 1 makes showData clear mRowsTotal, so the reloaded
                        // list replaces the old rows instead of being appended to them.
                        mPageNum = 1;
                        fetchData2();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
            }
        });
    }

    /**
     * 参数
     */
    private JsonRequest doClear() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "83");
        params.put("action", "5");
        params.put("cid", getApp().getCid());
        params.put("tid", getApp().getMy().getId());
        return params;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear://清空记录
                clearRecord();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each page start here pairs with the page end in onPause under the same key, built from
        // UmengEventKey.mxVersion and TAG.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

}

/*
 * Shows a paged, pull-to-refresh list of daily English entries fetched from the server, and opens
 * a detail screen when a row is tapped. onCreate wires up the list and calls fetchData2.
 * fetchData2 builds the request through doQuery, which moves or resets the page number according
 * to the refresh flags, then posts it and passes a successful response to showData. showData turns
 * the body into row maps via parseRows, then either replaces or appends to mRowsTotal depending on
 * the page, and ends the refresh state. mPageNum is static, onStop resets it to 1, and the detail
 * screen can hand a value back through onActivityResult.
 */
package com.norneren.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日英语的页面
 *
 */

public class DailyEnglishActivity extends LemiActivity
        implements AdapterView.OnItemClickListener {

    /**
     * The pull-to-refresh wrapper; scrolling and selection go through the inner ListView returned
     * by getRefreshableView.
     */
    private PullToRefreshListView listView;
    /**
     * Rows of the most recent response only; doQuery and initList read it to tell whether the last
     * page returned anything.
     */
    private List<HashMap<String, String>> rows;
    private String TAG = DailyEnglishActivity.class.getSimpleName();
    /**
     * 加载界面显示
     */
    private View mLoadingView;
    /**
     * Index in mRowsTotal where the newest page begins, used to scroll to the first new row after
     * a pull-up load.
     */
    public int pos = 0;
    /**
     * Static, so the page number outlives a single instance of this activity until onStop resets
     * it.
     */
    private static int mPageNum = 1;// 页码
    /**
     * Every row loaded so far across all pages; the adapter and onItemClick both index into this
     * same list.
     */
    private List<Map<String, String>> mRowsTotal = new ArrayList<>();
    private RelativeLayout empty;
    private MyDailyEnglishAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_daily_en);
        mLoadingView = findViewById(R.id.ly_loading);
        adapter = new MyDailyEnglishAdapter(this, mRowsTotal);
        setBackEvent();
        empty = (RelativeLayout) findViewById(R.id.empty_list_item);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        initIndicator(listView);// 设置下拉的标识
        initRefreshListener(listView);// 上拉加载下拉刷新的监听
        listView.setOnItemClickListener(this);// listview 点击事件
        // The request is sent only when the network check passes; otherwise nothing is fetched
        // here.
        if (checkNetState()) {
            // 发送请求获得数据
            fetchData2();
        }
    }

    @Override
    public void fetchData2() {
        // doQuery has to run before the send because it updates mPageNum from the refresh flags
        // and writes the page into the request.
        JsonRequest doQuery = doQuery();
        JSONObject jsonObject = doQuery.getJsonObject();
        LogUtil.d(TAG, jsonObject.toString());
        MyRequest.requestPost("https://www.school-app.example/jsonclient",jsonObject,TAG,new VolleyInterface(){
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                mLoadingView.setVisibility(View.GONE);
                showData(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error.toString());
                mLoadingView.setVisibility(View.GONE);
                // On failure the spinner is stopped and all three refresh flags are cleared, so
                // the next pull starts from a clean state.
                listView.onRefreshComplete();
                isFresh = false;
                isDownFresh = false;
                isUpFresh = false;
            }
        });
    }

    private void showData(JSONObject result){
        try {
            // Any code other than "0" is ignored, leaving the list and the refresh flags
            // untouched.
            if (result.getString("code").equals("0")) {
                // A missing or empty body still goes through parseRows(null), which returns an
                // empty list, so rows is non-null after this block.
                if(result.has("body") && result.getJSONArray("body").length() >=1){
                    JSONArray ja = (result.getJSONArray("body"));
                    rows = parseRows(ja);
                }else{
                    rows = parseRows(null);
                }
                if(rows != null){
                    //采用分页加载，新加载的数据追加到集合中
                    pos = mRowsTotal.size();
                    // Page 1 replaces all earlier rows and later pages are appended. For example,
                    // with 10 rows loaded and page 2 returning 10 more, pos becomes 10 and
                    // mRowsTotal grows to 20.
                    if (mPageNum == 1) {
                        mRowsTotal.clear();
                    }
                    pos = mRowsTotal.size();
                    mRowsTotal.addAll(rows);
                    adapter.setDatas(mRowsTotal);
                }
                // The adapter is attached and the empty state is checked only for page 1; later
                // pages just notify the existing adapter below.
                if(mPageNum == 1){
                    listView.setAdapter(adapter);// 设置适配器
                    initList();// 是否显示没有数据的布局
                }
                if (isFresh) {
                    // 一次刷新结束后的操作
                    listView.onRefreshComplete();
                    if (isDownFresh) {
                        // A pull-down reload jumps back to the top of the list.
                        listView.getRefreshableView().setSelection(0);
                        isDownFresh = false;
                    }
                    if (isUpFresh) {
                        adapter.notifyDataSetChanged();// 增加了数据之后通知adapter我数据已经发生变化了
                        // Scrolls to the first row of the page just appended, placed 40 pixels
                        // from the top.
                        listView.getRefreshableView().setSelectionFromTop(pos, 40);// 一次上拉刷新成功后使其停留在最新加载的页的第一条去
                        // An empty page after a pull-up means there is nothing more to load, and
                        // the user is told so.
                        if (rows.size() == 0) {
                            Util.toast(getString(R.string.nodata_can_load));
                        }
                        isUpFresh = false;
                    }
                    isFresh = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 提取数据并返回一个集合
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if(ja != null){
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<>();
                    hash.put("id", json.getString("id"));
                    hash.put("title", json.getString("title"));
                    hash.put("titlecn", json.getString("titlecn"));
                    hash.put("opertime", json.getString("opertime"));
                    if(json.has("photourl"))
                        hash.put("photourl", json.getString("photourl"));
                    hash.put("content", json.getString("content"));
                    hash.put("contentcn", json.getString("contentcn"));
                    hash.put("contentmix", json.getString("contentmix"));
                    hash.put("time", json.getString("time"));
                    hash.put("mp3url", json.getString("mp3url"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("lemi", "homework", ex);
                }
            }
            if (!listvalue.isEmpty()) {
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {// 按照时间降序排序
                        // This compares the raw strings, so the order is only chronological if the
                        // server's time format sorts lexically.
                        return object2.get("opertime").compareTo(object1.get("opertime"));
                    }
                });
            }
        }
        return listvalue;
    }

    /**
     * 没数据显示提示文字，否则不显示
     */
    private void initList() {
        // Checks the latest response only, and runs only for page 1, so an empty first page shows
        // the empty layout instead of the list.
        if (rows == null || rows.isEmpty()) {
            TextView t = (TextView) empty.findViewById(R.id.empty_text);
            t.setText(getString(R.string.sorry_to_not_query_data));
            empty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * 请求网络时的拼接参数方式
     *
     * @return
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "74");
        req.put("action", "1");
        req.put("tid", getApp().getMy().getId());
        req.put("cid", getApp().getCid());
        // A pull-up advances the page, except when the previous response returned no rows. For
        // example, on page 3 after an empty result, currpage stays 3, so further pulls ask for the
        // same page again.
        if (isUpFresh) {
            if (mPageNum == 1) {
                mPageNum++;
            } else if (rows.size() == 0) {// 返回的数据为空，并没有增加数据
            } else {
                mPageNum++;
            }
        }
        // A pull-down always restarts at page 1, and it is checked after the pull-up branch, so it
        // wins if both flags are set.
        if (isDownFresh) {
            mPageNum = 1;
        }
        req.put("currpage", String.valueOf(mPageNum));
        return req;
    }

    @Override
    protected void onStop() {
        // After the screen is stopped, the next request starts again from page 1, while mRowsTotal
        // keeps its rows.
        mPageNum = 1;// 重置页码
        super.onStop();
    }

    /**
     * Adapter over the shared row list. Position 0 uses a larger first-item layout and every other
     * position uses the regular item layout, so two view types are declared to keep recycled views
     * matched to their layout.
     */
    private class MyDailyEnglishAdapter extends BaseAdapter {

        private List<Map<String, String>> datas;
        private Context context;

        public MyDailyEnglishAdapter(Context context, @NonNull List<Map<String, String>> mDatas) {
            this.datas = mDatas;
            this.context = context;
        }

        /**
         * Only the reference is stored; showData passes mRowsTotal itself, so changes to that list
         * appear after notifyDataSetChanged.
         */
        public void setDatas(List<Map<String, String>> newDatas) {
            this.datas = newDatas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private final int FIRSTVIEW = 0;
        private final int OTHERVIEW = 1;

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Must agree with getView's layout choice at position 0, or a recycled first-item view
            // could be reused for an ordinary row.
            return position == 0 ? FIRSTVIEW : OTHERVIEW;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (position == 0) {
                holder = ViewHolder.get(context, convertView,
                        parent, R.layout.item_daily_en_first, position, new HashSet<Integer>());
                ImageView image = holder.getView(R.id.iv_daily_en_detail_icon);
                FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) image.getLayoutParams();
                // Makes the first row's image one third of the screen height, with the + 0.5f
                // rounding to the nearest pixel.
                l.height= (int) (Util.getScreenHeight(DailyEnglishActivity.this) / 3 + 0.5f);
                image.setLayoutParams(l);
            } else {
                holder = ViewHolder.get(context, convertView,
                        parent, R.layout.item_daily_en, position, new HashSet<Integer>());
            }

            convert(holder, datas.get(position), position);
            return holder.getConvertView();
        }

        public void convert(ViewHolder helper, Map<String, String> item, int position) {
            helper.setText(R.id.tv_daily_en_detail_time, Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm"));
            helper.setText(R.id.tv_daily_en_detail_title, item.get("title"));
            helper.setText(R.id.tv_daily_cn_detail_title, item.get("titlecn"));
            helper.setText(R.id.tv_daily_en_detail_length, item.get("time"));
            String path;
            int pos = helper.getPosition();
            // The first row asks getSmallPath for a sized image using a fixed suffix, while other
            // rows pass null.
            if (position == 0){
                path = Util.getSmallPath(item.get("photourl"), "@720w_405h_0e_100sh.jpg");
            }else{
                path = Util.getSmallPath(item.get("photourl"), null);
            }
            // A photourl that is missing or at most 10 characters long gets the built-in
            // placeholder image instead of a network load.
            if (item.get("photourl") == null || item.get("photourl").length() <= 10) {
                helper.setImageResource(R.id.iv_daily_en_detail_icon, R.drawable.growupnews);
            } else {
                helper.setImageByUrl(R.id.iv_daily_en_detail_icon, path);
            }
            // Hides the divider under the last row.
            if (pos == getCount() - 1) {
                helper.setVisibility(R.id.divider, false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The reported position can run ahead of the adapter position, which getItemId returns as
        // the id. When it does, the position is shifted down by one. For example, position 1 with
        // id 0 reads row 0 of mRowsTotal.
        if (position > id){
            --position;
        }
        Intent i = new Intent(this, DailyEnglishDetailActivity.class);
        i.putExtra("id", (mRowsTotal).get(position).get("id"));
        i.putExtra("title", (mRowsTotal).get(position).get("title"));
        i.putExtra("titlecn", mRowsTotal.get(position).get("titlecn"));
        i.putExtra("opertime", mRowsTotal.get(position).get("opertime"));
        i.putExtra("photourl", mRowsTotal.get(position).get("photourl"));
        i.putExtra("content", mRowsTotal.get(position).get("content"));
        i.putExtra("contentcn", mRowsTotal.get(position).get("contentcn"));
        i.putExtra("contentmix", mRowsTotal.get(position).get("contentmix"));
        i.putExtra("mp3url", mRowsTotal.get(position).get("mp3url"));
        i.putExtra("time", mRowsTotal.get(position).get("time"));
        // The current page number is passed along so the detail screen can hand it back on return.
        i.putExtra("mPageNum", mPageNum);
        startActivityForResult(i, 10);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen finishes with result code 10 and returns its own launching intent, so
        // this reads back the page number sent in onItemClick, or 0 when the extra is absent.
        if (resultCode == 10) {
            if(data != null){
                mPageNum = data.getIntExtra("mPageNum", 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}

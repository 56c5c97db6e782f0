/*
 * Shows a pull-to-refresh grid of expert entries that pages through a JSON POST endpoint and can
 * be filtered by a typed name. On creation, the response cached for the current cid is replayed
 * through showData, and a live request follows if the network is available. doQuery builds each
 * request and moves the page number according to the refresh flags. fetchData posts the request,
 * and showData parses, sorts and merges the rows into mRowsTotal, which is the list the adapter
 * draws. The pull listeners or the search button set the flags before each fetch, and showData or
 * endRefresh clear them.
 */
package com.norneren.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.service.DBparam;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.TeacherDetailActivity;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final int TEACHER_REFRESH = 1;
    private String TAG = ExpertFragment.class.getSimpleName();
    private PullToRefreshGridView mGridView;
    private TeacherAdapter adapter;
    private RelativeLayout empty;
    private View mLoadingView;
    private EditText mEditText;
    private Button mSearchButton ;
    
    public int pos = 0;
    /**
     * rows holds only the last parsed page and starts as null. mRowsTotal accumulates every page
     * shown and is the same list the adapter was built with, so it is cleared and appended in
     * place rather than replaced.
     */
    private List<HashMap<String, String>> rows,mRowsTotal = new ArrayList<HashMap<String, String>>();
    /**
     * isFresh marks a pull in progress, and isDownFresh and isUpFresh tell doQuery and showData
     * which direction the pull went.
     */
    private boolean isFresh = false;
    private boolean isDownFresh = false;
    private boolean isUpFresh = false;
    /**
     * The page number is static, so it is shared by all instances and outlives the fragment view.
     * onPause resets it to 1, and the detail screen can hand a value back.
     */
    private static int mPageNum = 1;
    public static final int REQUEST_DETAIL = 272;
    /**
     * Set by the search button so that the next successful response discards the rows already
     * accumulated.
     */
    private boolean isSearch = false ;
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher, null);
        mLoadingView = view.findViewById(R.id.ly_loading);
        empty = (RelativeLayout) view.findViewById(R.id.empty_list_item);
        adapter = new TeacherAdapter(getActivity(), mRowsTotal, R.layout.item_frgament_teacher);
        mGridView =(PullToRefreshGridView) view.findViewById(R.id.teacher_grid);
        setSearch(view);
        initIndicator();
        initRefreshListener();
        mGridView.setOnItemClickListener(this);
        // Cached data fills the grid before the network answers; when the page is 1, the live
        // response then replaces it.
        showLocalData(TAG);
        if (checkNetState())
            fetchData();
        return view;
    }

    private void setSearch(View view) {
        mEditText = (EditText) view.findViewById(R.id.et_search);
        mEditText.setHint("请输入你要搜索的专家姓名");
        mSearchButton = (Button) view.findViewById(R.id.btn_search);
        mSearchButton.setOnClickListener(this);
    }

    /**
     * Reads the response cached under TAG plus cid and replays it through showData. It returns
     * true whenever a non-empty string was found, even if that string fails to parse as JSON.
     */
    private boolean showLocalData(String tag) {
        boolean isShow = false;
        String response = loadLocalData(tag + LemiApp.getInstance().getCid(), "");
        if (response != null && response.length() > 0) {
            try {
                showData(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isShow = true;
        }
        return isShow;
    }
    protected String loadLocalData(String key, String data) {
        return DBparam.getParam(getActivity(), key, data);
    }
    private boolean checkNetState() {
        boolean netstate = true;
        if (!Util.isNetWorkAvailable(getActivity())) {
            netstate = false;
            Util.toast(R.string.no_connection);
        }
        return netstate;
    }

    /**
     * 从网络获取数据
     */
    private void fetchData() {
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        // Both callbacks hide the loading view. Only the error path clears isSearch and ends a
        // pending refresh itself; on success, showData handles both.
        MyRequest.requestPost("http://server.example/jsonclient", request, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        mLoadingView.setVisibility(View.GONE);
                        showData(response);
                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.d(TAG, error.toString());
                        mLoadingView.setVisibility(View.GONE);
                        isSearch = false ;
                        endRefresh();
                    }
                });
    }
    /**
     * 显示数据
     */
    private void showData(JSONObject response) {
        try {
            final String code = response.getString("code");
            if (code.equals("0")) {
                // Only a non-empty body is written to the cache, so an empty result keeps the
                // previous cache. In both branches rows becomes a list, never null.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseRows(ja);
                    saveToData(TAG + LemiApp.getInstance().getCid(), response.toString());
                } else {
                    rows = parseRows(null);
                }

                // A search result replaces everything gathered so far, regardless of the page
                // number.
                if(isSearch){
                	mRowsTotal.clear();
                	isSearch = false ;
                }
                
                if (rows != null) {
                    pos = mRowsTotal.size();
                    if (mPageNum == 1)
                        mRowsTotal.clear();
                    // Recomputed after the possible clear, so on page 1 pos is 0. On later pages
                    // it is the count before appending: with 20 rows shown, page 2 gives pos 20,
                    // which is where the grid scrolls after a pull-up.
                    pos = mRowsTotal.size();
                    mRowsTotal.addAll(rows);
                    adapter.bindData(mRowsTotal);
                }
                // Only the first page reattaches the adapter and switches between the grid and the
                // empty placeholder; later pages rely on bindData alone.
                if (mPageNum == 1) {
                    mGridView.setAdapter(adapter);
                    initList();
                }
                if (isFresh) {
                    mGridView.onRefreshComplete();
                    if (isDownFresh) {
                        mGridView.getRefreshableView().setSelection(0);
                        isDownFresh = false;

                    }
                    if (isUpFresh) {
                        adapter.notifyDataSetChanged();
                        mGridView.getRefreshableView().setSelection(pos);
                        // An empty page after a pull-up tells the user nothing more is available,
                        // and doQuery then requests the same page on the next pull.
                        if (rows.size() == 0) {
                            Util.toast("没有内容可以加载了！");
                        }
                        isUpFresh = false;
                    }
                    isFresh = false;
                }
            } else {
            	// Any code other than "0" only clears the search flag and closes a pull in
            	// progress; the displayed list is left unchanged.
            	isSearch = false ;
            	endRefresh();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Closes the pull animation only if one was started, and resets both direction flags so the
     * next doQuery does not move the page.
     */
    private void endRefresh() {
        if (isFresh) {
            mGridView.onRefreshComplete();
            isFresh = false;
        }
        isDownFresh = false;
        isUpFresh = false;
    }
    /**
     * 构建查询请求
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "75");
        req.put("action", "1");
        req.put("tid", LemiApp.getInstance().getMy().getId());// 教师id
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("type" , "2");
        // The trimmed search text is sent with every request, including pulls, so paging stays
        // within the current filter.
        req.put("name", mEditText.getText().toString().trim());
        // A pull-up advances the page unless the last page came back empty. For example, if page 2
        // returned no rows, the next pull-up asks for page 2 again instead of page 3. A pull-down
        // then restarts at 1.
        if (isUpFresh) {
            if (mPageNum == 1) {
                mPageNum++;
            } else if (rows.size() == 0) {
            } else {
                mPageNum++;
            }
        }
        if (isDownFresh) {
            mPageNum = 1;
        }
        req.put("currpage", String.valueOf(mPageNum));
        return req;
    }
    /**
     * 处理网络结果 Json数据转json表
     * 
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("id"));
                    hash.put("name", json.getString("name"));
                    hash.put("introduction", json.getString("introduction"));
                    hash.put("type", json.getString("type"));
                    hash.put("photourl" , json.getString("photourl"));
                    hash.put("opertime" , json.getString("opertime"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("lemi", "movies", ex);
                }
            }
            if (!listvalue.isEmpty()) {
                // Sorts newest first by comparing opertime as plain strings in descending order;
                // for example, "9" sorts ahead of "10". Sorting happens per page, so later pages
                // are appended after earlier ones without re-sorting the whole list.
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> object1,
                            HashMap<String, String> object2) {
                        return object2.get("opertime").compareTo(object1.get("opertime"));
                    }
                });
            }
            return listvalue;
        } else {
            return listvalue;
        }
    }
    /**
     * Decides emptiness from rows, the last page parsed, not from the accumulated mRowsTotal.
     */
    private void initList() {
        if (rows == null || rows.isEmpty()) {
            TextView text = (TextView) empty.findViewById(R.id.empty_text);
            text.setText("抱歉，没有查询到数据");
            empty.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.INVISIBLE);
        } else {
            mGridView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Restarts paging at 1 whenever the fragment pauses, including when the detail screen
        // opens on top of it.
        mPageNum = 1;
        super.onPause();
    }

    private void initRefreshListener() {
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Stamps the header with the current date and time, shown as the last-updated
                // label on the next pull.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                isFresh = true;
                isDownFresh = true;
                fetchData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                isFresh = true;
                isUpFresh = true;
                fetchData();
            }
        });
    }
    private void initIndicator() {
        // The proxy for (true, false) reaches only the top header, and (false, true) reaches only
        // the bottom footer, so each direction gets its own labels.
        ILoadingLayout startLabels = mGridView.getLoadingLayoutProxy(true, false);
        startLabels.setTextTypeface(Typeface.DEFAULT);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放立即刷新");// 下来达到一定距离时，显示的提示
        ILoadingLayout endLabels = mGridView.getLoadingLayoutProxy(false, true);
        endLabels.setTextTypeface(Typeface.DEFAULT);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 刷新时
        endLabels.setReleaseLabel("释放立即加载");// 上拉达到一定距离时，显示的提示
    }

    protected void saveToData(String key, String data) {
        DBparam.saveParam(getActivity(), key, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the reported position is larger than the row id, the position is shifted down by
        // one before indexing mRowsTotal, so both stay aligned.
        if (position > id) {
            position = position - 1;
        }
        Intent i = new Intent(getActivity(),
                TeacherDetailActivity.class);
        i.putExtra("id", mRowsTotal.get(position).get("id"));
        i.putExtra("name", mRowsTotal.get(position).get("name"));
        i.putExtra("introduction", mRowsTotal.get(position).get("introduction"));
        i.putExtra("type", mRowsTotal.get(position).get("type"));
        i.putExtra("photourl", mRowsTotal.get(position).get("photourl"));
        i.putExtra("opertime", mRowsTotal.get(position).get("opertime"));
        // The current page travels to the detail screen, and onActivityResult restores whatever
        // that screen returns.
        i.putExtra("mPageNum", mPageNum);
        startActivityForResult(i, REQUEST_DETAIL);
        getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("TAG","onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for REQUEST_DETAIL restores the page number; a missing extra sets
        // it to 0.
        if (requestCode == REQUEST_DETAIL) {
            if (data != null) {
                mPageNum = data.getIntExtra("mPageNum", 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A search restarts at page 1 and sets isSearch, so showData replaces the list rather than
        // appending to it; the loading view stays visible until fetchData's callback hides it.
        mPageNum = 1;
        isSearch = true ;
        mLoadingView.setVisibility(View.VISIBLE);
        fetchData();
    }
    private class TeacherAdapter extends CommonAdapter<HashMap<String, String>> {
        public TeacherAdapter(Context context, List<? extends Map<String, ?>> mDatas,
                int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }
        @Override
        public void convert(ViewHolder helper, HashMap<String, String> item) {
            helper.setText(R.id.tv_teacher_introduce, item.get("introduction"));
            helper.setText(R.id.tv_teacher_title, item.get("name"));
            ImageView ri = (ImageView)helper.getView(R.id.iv_teacher_icon);
            Util.setImageViewWight(ri, 2, 1.6f);
            // Only a photourl longer than 10 characters is loaded from the network; a null or
            // shorter value shows the bundled placeholder drawable.
            if (item.get("photourl") != null && item.get("photourl").length() > 10) {
                helper.setImageByUrl(R.id.iv_teacher_icon, item.get("photourl"));
            } else {
                helper.setImageResource(R.id.iv_teacher_icon, R.drawable.schoolphoto);
            }
        }

        /**
         * Left empty because grid clicks are handled by the fragment's own onItemClick.
         */
        @Override
        public void onItemClick(int position, HashMap<String, String> item) {
            
        }
    }
}

/*
 * Shows a paged, pull-to-refresh list of replies to one item, whose id comes from the "id" extra
 * passed to newInstance. onCreate moves that id into masterid, and onCreateView wires the list and
 * adapter and fetches the first page when the network check passes. Each fetchData call builds its
 * query in doQuery, which records the current page in mLastPageNum before moving mPageNum, and its
 * reply goes to showData for parsing and merging into mRowsTotal. Every failure path, whether a
 * network error, a non-zero code or a parse exception, goes through resetRefresh, which restores
 * the recorded page and clears the refresh flags inherited from SingleFragment.
 */
package com.norneren.client.more.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.fragment.SingleFragment;
import com.norneren.client.more.adapter.PublishReplyAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishReplyFragment extends SingleFragment {

    private static final String TAG = PublishReplyFragment.class.getSimpleName();

    /**
     * Reads mRowsTotal and is rebound to it after each successful page.
     */
    private PublishReplyAdapter adapter;
    /**
     * Id of the item whose replies are listed; null if the fragment was created without arguments.
     */
    private String masterid;

    /**
     * Shows how many reply rows have been loaded so far.
     */
    private TextView mReply;

    /**
     * Page number before the latest doQuery changed it; resetRefresh returns to it so a failed
     * load can be retried at the same page.
     */
    private int mLastPageNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            masterid = bundle.getString("id");
        }
    }

    /**
     * Only the "id" extra is carried over; everything else in the Intent is dropped.
     */
    public static PublishReplyFragment newInstance(Intent argument) {
        Bundle bundle = new Bundle();
        bundle.putString("id", argument.getStringExtra("id"));
        PublishReplyFragment publishReplyFragement = new PublishReplyFragment();
        publishReplyFragement.setArguments(bundle);
        return publishReplyFragement;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container, and the view is returned for the fragment to
        // attach.
        View view = inflater.inflate(R.layout.ly_more_publish_reply, null);
        mLoadingView = view.findViewById(R.id.ly_loading);

        empty = (RelativeLayout) view.findViewById(R.id.empty_list_item);

        mReply = (TextView) view.findViewById(R.id.tv_publish_reply_total);

        adapter = new PublishReplyAdapter(getActivity(), mRowsTotal, R.layout.adviceitem);

        mListView = (PullToRefreshListView) view.findViewById(R.id.listview);

        initIndicator(mListView);

        initRefreshListener(mListView);

        // 检查网络状况，并加载数据
        if (checkNetState()) {
            fetchData();
        }
        return view;
    }

    @Override
    public void fetchData() {
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        // Every reply, success or failure, hides the loading view first so it never stays up after
        // a request ends.
        MyRequest.requestPost("http://api.server.example/jsonclient", request, "41", new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                mLoadingView.setVisibility(View.GONE);
                showData(response.toString());
                // Set after showData, so it reflects the merged list, and after a pull-down only
                // the rows of page 1.
                mReply.setText(String.valueOf(mRowsTotal.size()));
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoadingView.setVisibility(View.GONE);
                LogUtil.d(TAG, error);
                resetRefresh();
            }
        });
    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");
        req.put("action", "2");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        req.put("masterid", masterid);
        // Must be recorded before the paging branches below; recording it afterwards would make
        // resetRefresh restore the already advanced page.
        mLastPageNum = mPageNum;

        // An up-refresh advances from page 1 unconditionally and from later pages only when the
        // previous page held rows; for example page 4 with 0 rows is asked for again as page 4.
        if (isUpFresh) {
            if (mPageNum == 1) {
                mPageNum += 1;
            } else if (rows.size() != 0) {
                mPageNum += 1;
            }
        }
        // A pull-down wins over an up-refresh and always reloads from page 1.
        if (isDownFresh) {
            mPageNum = 1;
        }
        req.put("currpage", String.valueOf(mPageNum));
        return req;
    }

    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if ("0".equals(jo.getString("code"))) {
                JSONArray ja;
                // An absent or empty body still produces a non-null empty list, so the paging code
                // below runs and can show the end-of-list message.
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    ja = jo.getJSONArray("body");
                    rows = parseRows(ja);
                } else {
                    rows = parseRows(null);
                }
                if (rows != null) {
                    // 下拉刷新的时候清空数据
                    if (mPageNum == 1) {
                        mRowsTotal.clear();
                    }
                    // Size before appending, i.e. the position of this page's first row, used to
                    // scroll after an up-refresh.
                    pos = mRowsTotal.size();
                    mRowsTotal.addAll(rows);
                    adapter.bindData(mRowsTotal);
                }
                // 第一次加载显示
                if (mPageNum == 1) {
                    mListView.setAdapter(adapter);
                    initList();
                    adapter.notifyDataSetChanged();
                }
                // 下拉刷新数据
                if (isFresh) {
                    mListView.onRefreshComplete();
                    if (isDownFresh) {
                        mListView.getRefreshableView().setSelection(0);
                        isDownFresh = false;
                    }
                    // 上拉刷新数据
                    if (isUpFresh) {
                        adapter.notifyDataSetChanged();
                        // Keeps the first new row 40 pixels from the top, so the user lands where
                        // the appended page begins.
                        mListView.getRefreshableView().setSelectionFromTop(pos, 40);
                        // An empty up-refresh page tells the user there is nothing more to load;
                        // the next attempt requests the same page number again.
                        if (rows.size() == 0) {
                            Toast.makeText(getActivity(), "没有内容可以加载了！", Toast.LENGTH_SHORT).show();
                        }
                        isUpFresh = false;
                    }
                    isFresh = false;
                }
            } else {
                // A non-zero code is handled like a network error: page and flags are rolled back.
                resetRefresh();
            }
        } catch (Exception ex) {
            LogUtil.d("showData", ex);
            // JSON errors in the reply also roll back, so a bad response never leaves mPageNum
            // advanced.
            resetRefresh();
        }
    }

    /**
     * Restores the page recorded in doQuery, completes the refresh widget only when a gesture is
     * active, then clears all three flags. It relies on doQuery having run for the failed request.
     */
    private void resetRefresh() {
        mPageNum = mLastPageNum;
        if (isFresh) {
            mListView.onRefreshComplete();
        }
        isFresh = false;
        isUpFresh = false;
        isDownFresh = false;
    }

    /**
     * Every field except "url" is read with getString, so a row lacking any of them throws and is
     * skipped after logging; the other rows are kept. A null array gives an empty list.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("id"));
                    hash.put("opername", json.getString("opername"));
                    hash.put("opertime", json.getString("opertime"));
                    hash.put("content", json.getString("content"));
                    hash.put("url", json.optString("url"));
                    hash.put("cphotourl", json.getString("cphotourl"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("announce", ex);
                }
            }
            if (!listvalue.isEmpty()) {
                // Newest first by comparing opertime as plain strings; this agrees with real time
                // order only if every value uses the same fixed-width format.
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> object1,
                                       HashMap<String, String> object2) {
                        return object2.get("opertime").compareTo(
                                object1.get("opertime"));
                    }
                });
            }
        }
        return listvalue;
    }
}

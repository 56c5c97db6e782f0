/*
 * Shows the wallet balance and a paged, pull-to-refresh list of wallet records, with buttons that
 * open the withdrawal and invite-code screens. onCreate builds the list with a header that holds
 * the balance. fetchData2 then posts the query built by doQuery, and showData parses the reply and
 * merges each page into the inherited mRowsTotal, which the adapter displays. The paging state
 * comes from LemiActivity: the flags isUpFresh, isDownFresh and isFresh, the page number and the
 * row lists. doQuery reads that state before each request, and showData reads and clears it
 * afterward.
 */
package com.norneren.client.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.ui.CircleActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.more.adapter.WallectAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MyBean;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MoreWallectActivity extends LemiActivity implements View.OnClickListener {

    private WallectAdapter adapter;
    private Button mGetMoney;//提现按钮
    private View header;
    private PullToRefreshListView listView;
    private TextView mMoney;
    private Button mInviteCode;
    private String type;
    /**
     * Used as the log tag, the request tag passed to MyRequest and the analytics page key.
     */
    public static final String TAG = CircleActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_my_wallet);
        setBackEvent();
        mLoadingView = findViewById(R.id.ly_loading);
        // The adapter is given mRowsTotal, the same list that showData later fills and rebinds.
        adapter = new WallectAdapter(this, mRowsTotal, R.layout.item_more_wallect);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        //头布局
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header = getLayoutInflater().inflate(R.layout.head_more_wallect, listView, false);
        header.setLayoutParams(layoutParams);
        mMoney = (TextView) header.findViewById(R.id.tv_money);
        mGetMoney = (Button) header.findViewById(R.id.btn_get_money);
        mGetMoney.setOnClickListener(this);
        // Unlike the withdrawal button, the invite button is looked up in the activity layout, not
        // in the header.
        mInviteCode = (Button) findViewById(R.id.btn_invite_code);
        mInviteCode.setOnClickListener(this);
        ListView lv = listView.getRefreshableView();
        // The header is added before any adapter is set, because showData sets the adapter only on
        // page 1 and older ListView versions reject headers added after setAdapter.
        lv.addHeaderView(header);
        initIndicator(listView);
        initRefreshListener(listView);
        // Without a network, no first request is sent from here.
        if (checkNetState()) {
            fetchData2();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_money:
                Intent intent = new Intent(MoreWallectActivity.this, WallectGetActivity.class);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.btn_invite_code:
                Intent inviteIntent = new Intent(MoreWallectActivity.this, InviteCodeActivity.class);
                startActivityForResult(inviteIntent, 2);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    @Override
    public void fetchData2() {
        // The query is rebuilt on each call, so the paging flags must already be set when a
        // refresh triggers this.
        JSONObject request = doQuery().getJsonObject();
        MyRequest.requestPost("http://www.server.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                // The loading view is hidden on both success and error.
                mLoadingView.setVisibility(View.GONE);
                showData(result.toString());
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoadingView.setVisibility(View.GONE);
                LogUtil.d(TAG, error);
            }
        });
    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "84");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        req.put("tid", getApp().getMy().getId());
        // On pull-up, page 1 always advances to 2, while later pages advance only if the previous
        // batch had rows. An empty page is therefore requested again instead of skipped; for
        // example, on page 3 with rows empty, currpage stays 3.
        if (isUpFresh) {
            if (mPageNum == 1) {
                mPageNum++;
            } else {
                if (rows.size() != 0) {
                    mPageNum++;
                }
            }
        }
        // This is checked after the pull-up branch, so if both flags are set the request goes for
        // page 1.
        if (isDownFresh) {
            mPageNum = 1;
        }
        req.put("currpage", String.valueOf(mPageNum));
        // The token is optional: it is sent only when a user bean exists and its token is not
        // empty.
        req.put("walletid", getApp().getWalletid());
        MyBean myBean = LemiApp.getInstance().getMy();
        if (myBean != null) {
            String token = myBean.getToken();
            if (!TextUtils.isEmpty(token)) {
                req.put("token", token);
            }
        }

        return req;
    }

    @Override
    protected void showData(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            // Any code other than "0" leaves the list, the balance and the refresh flags
            // unchanged.
            if ("0".equals(jo.getString("code"))) {
                mMoney.setText(jo.getString("amount") + " " + getResources().getString(R.string.yuan));
                type = jo.getString("type");
                JSONArray ja;
                // An absent or empty body yields an empty list from parseRows, so rows is never
                // null after this.
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    ja = jo.getJSONArray("body");
                    rows = parseRows(ja);
                } else {
                    rows = parseRows(null);
                }

                if (rows != null) {
                    // Page 1 replaces the accumulated rows and later pages append to them. pos
                    // keeps the old size, which is the index of the first new row, for scrolling
                    // after a pull-up. For example, with 20 rows shown and 10 arriving, pos is 20
                    // and the list then holds 30.
                    if (mPageNum == 1) {
                        mRowsTotal.clear();
                    }
                    pos = mRowsTotal.size();
                    mRowsTotal.addAll(rows);
                    adapter.bindData(mRowsTotal);
                }
                // Setting the adapter again on page 1 resets the list to the fresh data.
                if (mPageNum == 1) {
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                if (isFresh) {
                    listView.onRefreshComplete();
                    if (isDownFresh) {
                        listView.getRefreshableView().setSelection(0);
                        isDownFresh = false;
                    }

                    if (isUpFresh) {
                        adapter.notifyDataSetChanged();
                        // Keeps the first new row 40 pixels below the top of the list, so loading
                        // more does not jump back to the start.
                        listView.getRefreshableView().setSelectionFromTop(pos, 40);
                        // An empty page also means doQuery will not advance the page number next
                        // time.
                        if (rows.size() == 0) {
                            Toast.makeText(this, getResources().getString(R.string.no_content_can_be_loaded) + "！", Toast.LENGTH_SHORT).show();
                        }
                        isUpFresh = false;
                    }
                    isFresh = false;
                }
            }
        } catch (Exception ex) {
            // A malformed reply is only logged, and the refresh flags are left as they were.
            LogUtil.d("showData", ex);
        }
    }

    /**
     * Turns each body entry into a map of id, amount, opertime, type and opercontent, sorted
     * newest first; null or empty input gives an empty list.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<>();
                    // id is required: an entry without it throws and is logged and skipped. The
                    // other fields default to an empty string.
                    hash.put("id", json.getString("id"));
                    hash.put("amount", json.optString("amount"));
                    hash.put("opertime", json.optString("opertime"));
                    hash.put("type", json.optString("type"));
                    hash.put("opercontent", json.optString("opercontent"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("lemi", TAG, ex);
                }
            }
            if (!listvalue.isEmpty()) {
                // Sorting compares opertime as text in descending order, so it is chronological
                // only if all times share one fixed-width format; for example, "9" sorts above
                // "10".
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        // newest first by operation time
                        return object2.get("opertime").compareTo(object1.get("opertime"));
                    }
                });
            }
        }
        return listvalue;
    }

    /**
     * Results from the withdrawal (request code 1) and invite (request code 2) screens are not
     * acted on here, so the balance is not refetched on return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each visible period is reported as a page start and end pair together with onPause, and
        // each resume is also counted as an event.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}

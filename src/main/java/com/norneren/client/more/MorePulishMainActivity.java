package com.norneren.client.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.R;
import com.norneren.client.more.adapter.PublishAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的发布: the events the parent published (cmd 41 action 1 with the publisher's mobile), newest
 * first. A row's sign-up, reply and praise counts open MorePulishActivity for that event at that
 * tab; when it answers 1 (the event changed) the list is loaded again. Its 发布 button opens
 * PublishThemeActivity, and the list is loaded again on return.
 */
public class MorePulishMainActivity extends LemiActivity implements CommonAdapter.CallBack {
    private static final String TAG = MorePulishMainActivity.class.getSimpleName();

    private PullToRefreshListView mListView;
    private PublishAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_publish_main);
        setBackEvent();
        setItemText(R.id.tv_common_title, "我的发布");
        findViewById(R.id.btn_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MorePulishMainActivity.this, PublishThemeActivity.class), 2);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
        adapter = new PublishAdapter(this, mRowsTotal, R.layout.item_more_publish);
        adapter.setCallBack(this);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mListView.setAdapter(adapter);
        initIndicator(mListView);
        initRefreshListener(mListView);
        fetchData2();
    }

    @Override
    public void fetchData2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");
        req.put("action", "1");
        req.put("tid", getApp().getMy().getId());
        req.put("cid", getApp().getCid());
        req.put("mobile", getApp().getCid());// 发布者
        // A pull up asks for the next page, a pull down for the first one again.
        if (isUpFresh) {
            mPageNum++;
        }
        if (isDownFresh) {
            mPageNum = 1;
        }
        req.put("currpage", String.valueOf(mPageNum));
        MyRequest.requestPost("http://api.example/jsonclient", req.getJsonObject(), TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                showData(result.toString());
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * Page 1 replaces the rows and later pages are added; each row keeps every key of its event,
     * as MorePulishActivity reads them. An empty later page leaves mPageNum at the last full one.
     */
    @Override
    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if ("0".equals(jo.getString("code"))) {
                JSONArray ja = jo.optJSONArray("body");
                if (mPageNum == 1) {
                    mRowsTotal.clear();
                } else if (ja == null || ja.length() == 0) {
                    mPageNum--;
                }
                for (int i = 0; ja != null && i < ja.length(); i++) {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        hash.put(key, json.optString(key));
                    }
                    mRowsTotal.add(hash);
                }
                adapter.bindData(mRowsTotal);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, e);
        }
        mListView.onRefreshComplete();
        isFresh = isDownFresh = isUpFresh = false;
    }

    @Override
    public void refresh(int pos) {
    }

    /** type 1, 2 or 3: the sign-ups, replies or praises tab of MorePulishActivity. */
    @Override
    public void refresh(int type, int pos) {
        Intent intent = new Intent(this, MorePulishActivity.class);
        for (Map.Entry<String, String> e : mRowsTotal.get(pos).entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        intent.putExtra("type", type);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 || requestCode == 2) {
            mPageNum = 1;
            fetchData2();
        }
    }
}

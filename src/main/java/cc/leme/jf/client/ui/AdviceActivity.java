/*
 * Shows the user's submitted advice entries, loaded page by page from the server with the newest
 * first. onCreate first shows cached data through showLocalData. When the network is up,
 * fetchData2 builds a query with doQuery and posts it, and the response reaches showData, which
 * parses the body with parseRows into rows and either replaces or extends mRowsTotal depending on
 * mPageNum. The refresh flags isFresh, isUpFresh and isDownFresh, shared with the pull-to-refresh
 * listener, steer both the page that doQuery asks for and how showData restores the scroll
 * position. Tapping an entry opens its reply thread, the new button opens a feedback form, and a
 * child that returns result code 1 triggers a reload of page one.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.more.adapter.AdviceAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.FeedbackActivity;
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
import org.json.JSONObject;

public class AdviceActivity extends LemiActivity {
    private static final String TAG = AdviceActivity.class.getSimpleName();
    private AdviceAdapter adapter;
    private PullToRefreshListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advice);
        setBackEvent();
        mLoadingView = findViewById(R.id.ly_loading);
        // The adapter is built over mRowsTotal, the list that gathers every loaded page, so
        // showData only has to change that list and rebind it.
        adapter = new AdviceAdapter(this, mRowsTotal, R.layout.adviceitem);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        initIndicator(mListView);
        initRefreshListener(mListView);
        setItemClickEvent();
        // Cached rows are drawn before any network call, so the screen is not blank while a
        // request is pending; when offline, fetchData2 is skipped and only the cached view
        // remains.
        showLocalData(TAG);
        setNewEvent();
        if (checkNetState()) {
            fetchData2();
        }
    }

    @Override
    public void fetchData2() {
        // doQuery changes mPageNum as a side effect, so it must run exactly once per request,
        // before the post is sent.
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.service.example/jsonclient", request, "9", new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                mLoadingView.setVisibility(View.GONE);
                // The response is turned back into text because this class overrides the String
                // form of showData.
                showData(response.toString());
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoadingView.setVisibility(View.GONE);
                LogUtil.d(TAG, error);
                // Refresh state is reset only when a pull gesture started the request; without
                // onRefreshComplete the pull-to-refresh header would stay in its loading state
                // after a failure.
                if (isFresh) {
                    mListView.onRefreshComplete();
                    isDownFresh = false;
                    isUpFresh = false;
                    isFresh = false;
                }
            }
        });
    }

    private void setNewEvent(){
        Button newButton = (Button)findViewById(R.id.btn_new);
        newButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent i = new Intent(AdviceActivity.this,FeedbackActivity.class);
                // Request code 1 marks the feedback form, but onActivityResult ignores request
                // codes and reacts only to the result code.
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);

            }
        });
    }
    private void setItemClickEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // 列表头部占一个位置
                if (pos > id) {
                    // Example: with the header at position 0, the first entry arrives as pos 1
                    // with id 0, so pos becomes 0, its index in mRowsTotal.
                    pos -= 1;
                }
                LogUtil.d("advice","tag clicked:"+view.getTag()+","+mRowsTotal.get(pos).get("content"));
                Intent i = new Intent(AdviceActivity.this,AdviceReplyActivity.class);
                // AdviceReplyActivity reads this id extra to query the thread that belongs to the
                // tapped entry.
                i.putExtra("id", mRowsTotal.get(pos).get("id"));
                i.putExtra("title",mRowsTotal.get(pos).get("title"));
                i.putExtra("content",mRowsTotal.get(pos).get("content"));
                startActivityForResult(i, 2);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }

    /**
     * Builds the list query (cmd 9, action 1) over a fixed date window and advances mPageNum as it
     * goes. A pull-up always moves from page 1 to 2, but from a later page it advances only if the
     * previous response had rows. So with page 3 returning nothing, the next pull-up asks for page
     * 3 again. A pull-down resets to page 1.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "9");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("datetime", "2000-01-01");
        req.put("datetime1", "2099-01-01");
        if (isUpFresh){
            if(mPageNum==1){
                mPageNum++;
            }else{
                if (rows.size()!=0) {
                    mPageNum++;
                }
            }
        }
        // This runs after the pull-up branch, so if both flags were set the request would still be
        // for page 1.
        if (isDownFresh){
            mPageNum=1;
        }
        req.put("currpage", String.valueOf(mPageNum));
        return req;
    }

    /**
     * Maps each body element to id, content, opertime and title, where title comes from the types
     * field. An element that lacks any of these is logged and dropped, and the rest of the page is
     * still kept. A null array gives an empty list, never null.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if(ja!=null){
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("id"));
                    hash.put("content", json.getString("content"));
                    hash.put("opertime", json.getString("opertime"));
                    hash.put("title", json.getString("types"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("announce", ex);
                }
            }
            if (!listvalue.isEmpty()) {
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        // The arguments are swapped so that the latest opertime comes first. This
                        // is a plain string comparison within one page only; rows added to
                        // mRowsTotal are not sorted again across pages.
                        return object2.get("opertime").compareTo(object1.get("opertime"));
                    }
                });
            }
        }
        return listvalue;

    }

    /**
     * Chooses between the empty-list placeholder and the list based on the latest response only,
     * not on the total gathered so far.
     */
    private void initList() {
        LogUtil.d(TAG,""+rows.size());
        if (rows == null || rows.isEmpty()) {
            Util.setEmptyListItemVisible(this, getResources().getString(R.string.your_suggestion_the_progress_mixin));
            mListView.setVisibility(View.INVISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            RelativeLayout empty = (RelativeLayout) findViewById(R.id.empty_list_item);
            empty.setVisibility(View.GONE);
        }
    }
    @Override
    protected void showData(String response){
        try {
            JSONObject jo = new JSONObject(response);
            String code = jo.getString("code");
            if ("0".equals(code)) {
                if (jo.has("body")) {
                    if ((jo.getJSONArray("body").length() >= 1)) {
                        JSONArray ja = jo.getJSONArray("body");
                        rows = parseRows(ja);
                    }else{
                        rows = parseRows(null);

                    }
                } else {
                    rows = parseRows(null);
                }
                if (rows != null){
                    // Page 1 replaces the gathered rows and later pages are appended. pos records
                    // where the new page starts: with 20 rows already shown, pos is 20.
                    if(mPageNum==1){
                        mRowsTotal.clear();
                    }
                    pos=mRowsTotal.size();
                    mRowsTotal.addAll(rows);
                    adapter.bindData(mRowsTotal);
                }
                // The adapter is attached again and the empty state checked only for page 1; later
                // pages rely on bindData and on the notify in the pull-up branch.
                if(mPageNum==1){
                    mListView.setAdapter(adapter);
                    initList();
                    adapter.notifyDataSetChanged();
                }
                if (isFresh) {
                    mListView.onRefreshComplete();
                    if (isDownFresh) {
                        mListView.getRefreshableView().setSelection(0);
                        isDownFresh =false;
                    }
                    if (isUpFresh) {
                        adapter.notifyDataSetChanged();
                        // Scrolls so the first row of the new page sits 40 pixels below the top of
                        // the list; if the page came back empty, a toast says nothing more can be
                        // loaded.
                        mListView.getRefreshableView().setSelectionFromTop(pos, 40);
                        if (rows.size() == 0) {
                            Toast.makeText(this, getResources().getString(R.string.no_content_can_be_loaded), Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult", "onActivityResult" + requestCode + "," + resultCode);
        // A child of either kind that finishes with result code 1 reloads from page one, and only
        // while the network is available.
        if (resultCode == 1) {
            if (checkNetState()) {
                mPageNum=1;
                fetchData2();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The start and resume calls here pair with the end and pause calls in onPause, so the
        // analytics page time covers only the time the screen is in front.
        MobclickAgent.onPageStart(UmengEventKey.my_feedback);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.my_feedback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.my_feedback);
        MobclickAgent.onPause(this);

    }

}

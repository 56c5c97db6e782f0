/*
 * Shows the groups that match a search keyword, taken from the launching intent, in a
 * pull-to-refresh list, and opens a join screen for the group the user taps. fetchData2 builds a
 * paged query with doQuery and queues it through the app's Volley request queue. doResult turns
 * the JSON reply into a list of string maps. Both outcomes reach the handler as WHAT_SUCCESS or
 * WHAT_FAILED messages, which update the list, the empty and loading views, and the inherited
 * refresh flags. When the join screen returns code 200, its group id and name are passed back to
 * this activity's caller.
 */
package cc.leme.jf.client.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.adapter.SearchGroupResultAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群搜索结果activity
 */
public class SearchGroupResultActivity extends LemiActivity {
    private String TAG = SearchGroupResultActivity.class.getSimpleName();
    private PullToRefreshListView listView;
    SearchGroupResultAdapter adapter;
    public static int RESULT_FRIEND = 0;
    public static int RESULT_GROUP = 1;
    private int type = 0;

    /**
     * Rows backing the adapter. A non-empty page replaces this list as a whole rather than adding
     * to it, and the click listener always indexes whatever list is current.
     */
    ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
    RelativeLayout empty;
    AlertDialog alertDialog;
    private String keyword = "";
    /**
     * Raw text of the latest successful reply, set in onResponse before the reply is parsed.
     */
    private String mFriendInfo;

    //处理子线程消息
    private final int WHAT_SUCCESS = 0;
    private final int WHAT_FAILED = 1;
    /**
     * Cleared when an upward refresh gets an empty page or fails, so doQuery stops moving to later
     * pages. Any non-empty page sets it back to true.
     */
    private boolean hasNextPage = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);
        setBackEvent();
        keyword = getIntent().getStringExtra("keyword");
        // Falls back to RESULT_FRIEND (0) when the intent carries no "type" extra.
        type = getIntent().getIntExtra("type", RESULT_FRIEND);
        mLoadingView = findViewById(R.id.ly_loading);
        empty = (RelativeLayout) findViewById(R.id.empty_list_item);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new SearchGroupResultAdapter(this, result);
        listView.setAdapter(adapter);
        initIndicator(listView);
        initRefreshListener(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position can run one ahead of the adapter row id when the list has a leading
                // header row. For example, position 3 with id 2 maps to result index 2.
                int i = position;
                if (position > id) {
                    i = position - 1;
                }
                Intent intent = new Intent(SearchGroupResultActivity.this, JoinGroupActivity.class);
                intent.putExtra("groupid", result.get(i).get("groupid"));
                // Request code 300 is not checked later; onActivityResult reacts only to
                // resultCode.
                startActivityForResult(intent, 300);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
        // Runs the first query as soon as the views are bound.
        fetchData2();
    }

    @Override
    public void fetchData2() {
        // When checkNetState is false, no request is queued and no handler message is sent.
        if (checkNetState()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JsonRequest jr = doQuery();
                    JSONObject request = jr.getJsonObject();
                    LogUtil.d(TAG, request.toString());
                    JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", request,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    LogUtil.d(TAG, response.toString());
                                    // Kept before doResult runs, so the raw text is stored even if
                                    // parsing then fails.
                                    mFriendInfo = response.toString();
                                    doResult(response);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors take the same failure path as a malformed
                            // reply.
                            handler.sendEmptyMessage(WHAT_FAILED);
                            LogUtil.d(TAG, error);
                        }
                    });
                    getApp().addToRequestQueue(req);
                }
            }).run();
        }
    }

    private void doResult(JSONObject jo) {
        try {
            // A reply counts only when its "code" string equals "0" and it has a "body". Anything
            // else is reported as a failure.
            if ("0".equals(jo.getString("code")) && jo.has("body")) {
                JSONArray array = jo.getJSONArray("body");
                ArrayList<HashMap<String, String>> tempResult = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // optString returns an empty string for a missing key, so every row map always
                    // holds all seven keys.
                    hashMap.put("id", jsonObject.optString("id"));
                    hashMap.put("groupid", jsonObject.optString("groupid"));
                    hashMap.put("groupname", jsonObject.optString("groupname"));
                    hashMap.put("introduction", jsonObject.optString("introduction"));
                    hashMap.put("announce", jsonObject.optString("announce"));
                    hashMap.put("photourl", jsonObject.optString("photourl"));
                    hashMap.put("opertime", jsonObject.optString("opertime"));
                    tempResult.add(hashMap);
                }
                Message msg = new Message();
                msg.obj = tempResult;
                msg.what = WHAT_SUCCESS;
                // The rows are handed to the handler, which does all view updates.
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(WHAT_FAILED);
            }
        } catch (Exception ex) {
            // Catches parse errors, for example when "body" is not an array, and reports them as a
            // failure.
            handler.sendEmptyMessage(WHAT_FAILED);
            LogUtil.d("lemi", "qry classcontact", ex);
        }
    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "109");
        req.put("action", "14");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("content", keyword);
        // Paging example: mPageNum 2 with an upward refresh and hasNextPage true sends page 3. A
        // downward refresh from page 2 sends page 1. Page 1 never goes lower.
        if (isUpFresh && hasNextPage) {
            mPageNum++;
        }
        if (isDownFresh && mPageNum > 1) {
            mPageNum--;
        }
        req.put("currpage", "" + mPageNum);
        return req;
    }

    /**
     * The handler is built along with the activity, so handleMessage runs on that activity's
     * thread, where the views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SUCCESS:
                    mLoadingView.setVisibility(View.GONE);
                    ArrayList<HashMap<String, String>> temp = (ArrayList<HashMap<String, String>>) msg.obj;
                    // An empty page leaves the previous rows on screen untouched.
                    if (temp.size() > 0) {
                        result = temp;
                        // A new adapter is needed because result now points to a new list, and the
                        // old adapter still holds the previous one.
                        adapter = new SearchGroupResultAdapter(SearchGroupResultActivity.this, result);
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                        empty.setVisibility(View.GONE);
                        hasNextPage = true;
                    }
                    if (isFresh) {
                        if (isDownFresh) {
                            listView.getRefreshableView().setSelection(0);
                            isDownFresh = false;
                        }
                        if (isUpFresh) {
                            // After loading more, scrolls to position result.size(), offset 40
                            // pixels from the top.
                            listView.getRefreshableView().setSelectionFromTop(result.size(), 40);
                            if (temp.size() == 0) {
                                hasNextPage = false;
                                Toast.makeText(SearchGroupResultActivity.this, "没有内容可以加载了！", Toast.LENGTH_SHORT).show();
                            }
                            isUpFresh = false;
                        }
                        isFresh = false;
                        listView.onRefreshComplete();
                    } else {//第一次进来的时候数据为空
                        if (result.size() == 0) {
                            listView.setVisibility(View.GONE);
                            empty.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case WHAT_FAILED:
                    // Clears the refresh flags so the next pull starts fresh. A failed upward
                    // refresh also stops further paging.
                    if (isFresh) {
                        isFresh = false;
                        listView.onRefreshComplete();
                        if (isDownFresh) {
                            isDownFresh = false;
                        }
                        if (isUpFresh) {
                            isUpFresh = false;
                            hasNextPage = false;
                        }
                    }
                    mLoadingView.setVisibility(View.GONE);
                    showDialogOne(SearchGroupResultActivity.this, "提示", "查询失败！");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 from the join screen is forwarded. The group id and name are copied
        // from data for the caller, and this screen then closes.
        if (resultCode == 200) {
            Intent i = new Intent();
            i.putExtra("groupid", data.getStringExtra("groupid"));
            i.putExtra("groupname", data.getStringExtra("groupname"));
            setResult(200, i);
            finish();
            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts page tracking for the analytics service. onPause ends it with the same key.
        MobclickAgent.onPageStart(UmengEventKey.group_search_result);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.group_search_result);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page tracking that onResume began.
        MobclickAgent.onPageEnd(UmengEventKey.group_search_result);
        MobclickAgent.onPause(this);
    }
}

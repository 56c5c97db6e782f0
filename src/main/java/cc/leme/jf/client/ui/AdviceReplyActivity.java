/*
 * Shows the reply thread of one advice entry, picked by the id extra, and lets the user post a
 * reply. onCreate hides the list behind a loading view and, when online, fetchData2 posts the
 * action 5 query from doQuery. The JSONObject form of showData parses the body with parseRows,
 * merges it into mRowsTotal and restores the scroll position after a pull. Sending hides the
 * keyboard, shows the loading view and posts the action 6 reply built by doAdd. Only a success
 * code then calls fetchData2, and isSend makes that reload replace the list rather than extend it.
 * The String form of showData only parses rows, updates the empty state and may cache them.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.more.adapter.ReplyAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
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

public class AdviceReplyActivity extends LemiActivity implements View.OnClickListener {
    private static final String TAG = AdviceReplyActivity.class.getSimpleName();
    private TextView mTitle;
    private EditText mReply;
    private ImageButton mImageButton;
    private ReplyAdapter adapter;
    protected PullToRefreshListView mListView;
    protected RelativeLayout empty;
    /**
     * The advice entry id from the launching intent. It is sent as id when querying and as
     * adviceid when replying, and it is null if the extra was not given.
     */
    private String id;
    /**
     * Set by the send button and cleared by a send failure or by the next showData that handles a
     * response. While set, showData empties mRowsTotal so the reloaded thread replaces the old
     * one.
     */
    private boolean isSend=false;
    private InputMethodManager imm;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_fragment_reply);
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mImageButton = (ImageButton) findViewById(R.id.btn_reply_send);
        mReply = (EditText) findViewById(R.id.et_reply);
        mLoadingView = (LinearLayout)findViewById(R.id.ly_loading);
        // Zero height with weight 1 lets the loading view take the space of the hidden list.
        mLoadingView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The list stays hidden until the first response or error arrives, so only the loading
        // view shows at start.
        mListView.setVisibility(View.GONE);
        empty = (RelativeLayout) findViewById(R.id.empty_list_item);
        id = getIntent().getStringExtra("id");
        adapter = new ReplyAdapter(this, mRowsTotal,R.layout.item_fragment_reply);
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mTitle.setText(getResources().getString(R.string.problem_tracking_record));
        // The watcher shows the send button only while the reply field has text.
        mReply.addTextChangedListener(textWatcher);
        initIndicator(mListView);
        initRefreshListener(mListView);
        setBackEvent();
        findViewById(R.id.btn_reply_send).setOnClickListener(this);
        if (checkNetState()) {
            fetchData2();
        }
    }

    @Override
    public void fetchData2() {
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.service.example/jsonclient", request, "9", new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                mLoadingView.setVisibility(View.GONE);
                // Success and error both make the list visible again, undoing what onCreate and
                // onClick hid.
                mListView.setVisibility(View.VISIBLE);
                showData(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error.toString());
                mLoadingView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // Unlike the success path, refresh completion and every refresh flag are reset
                // here whether or not a pull started the request.
                mListView.onRefreshComplete();
                isFresh = false;
                isUpFresh = false;
                isDownFresh = false;
            }
        });
    }
    /**
     * Handles live responses. Only code "0" updates the list; any other code just clears isSend,
     * and a JSON error is printed and ignored.
     */
    private void showData(JSONObject response){
        try {
            String code=response.getString("code");
            if(code.equals("0")){
                if(response.has("body")){
                    if ((response.getJSONArray("body").length()>=1)){
                        JSONArray ja=response.getJSONArray("body");
                        rows=parseRows(ja);
                        // Only a non-empty body is cached, so an empty reply never overwrites
                        // stored rows. The key is the class name plus cid and does not include the
                        // advice id.
                        saveToData(TAG+LemiApp.getInstance().getCid(), response.toString());
                    }else{
                        rows=parseRows(null);
                    }
                }else{
                    rows=parseRows(null);
                }
                if(isSend){
                    // A reload after sending clears the whole list first, whatever page mPageNum
                    // names.
                    mRowsTotal.clear();
                    isSend= false;
                }
                if (rows != null) {
                    pos = mRowsTotal.size();
                    if (mPageNum == 1) {
                        mRowsTotal.clear();
                    }
                    // This later value is the one used. On page 1 the list was just cleared, so
                    // pos is 0; on a later page with 40 rows shown, pos is 40 and the scroll lands
                    // on the first new row.
                    pos = mRowsTotal.size();
                    mRowsTotal.addAll(rows);
                    adapter.bindData(mRowsTotal);
                }
                if(mPageNum==1){
                    mListView.setAdapter(adapter);
                    initList();
                }
                if (isFresh) {
                    // Scrolls the first new row to 40 pixels below the top and warns when the page
                    // was empty, then ends the refresh; pull-down also jumps back to the first
                    // row.
                    adapter.notifyDataSetChanged();
                    mListView.getRefreshableView().setSelectionFromTop(pos, 40);
                    if (rows.size() == 0) {
                        Util.toast(getResources().getString(R.string.no_content_can_be_loaded));
                    }
                    isUpFresh = false;
                    mListView.onRefreshComplete();
                    if (isDownFresh) {
                        mListView.getRefreshableView().setSelection(0);
                        isDownFresh =false;
                    }
                    if (isUpFresh) {
                        adapter.notifyDataSetChanged();
                        mListView.getRefreshableView().setSelection(pos);
                        if (rows.size() == 0) {
                            Util.toast(getResources().getString(R.string.no_content_can_be_loaded));
                        }
                        isUpFresh = false;
                    }
                    isFresh = false;
                }
            }else{
                isSend=false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void setSendEvent(){
        // The request is built before the field is cleared, because doAdd reads the reply text
        // from mReply.
        JSONObject request=doAdd().getJsonObject();
        mReply.setText("");
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.service.example/jsonclient", request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                try {
                    String code=response.getString("code");
                    if(code.equals("0")){
                        // mPageNum is already 1 and isSend is set from onClick, so this reload
                        // fetches the first page and replaces the thread.
                        fetchData2();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error.toString());
                isSend=false;
            }
        });
    }

    /**
     * Same paging rules as the advice list: pull-up moves to the next page, except from a later
     * page after an empty result, and pull-down resets to page 1. Here the request uses action 5
     * and the entry id.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "9");
        req.put("action", "5");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("id", id);
        if (isUpFresh){
            if(mPageNum==1){
                mPageNum++;
            }else{
                if (rows.size()!=0) {
                    mPageNum++;
                }
            }
        }
        if (isDownFresh){
            mPageNum=1;
        }
        req.put("currpage", String.valueOf(mPageNum));
        return req;
    }
    /**
     * The reply text is trimmed and sent with accesstype 2 and the current user's name as
     * opername.
     */
    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "9");
        req.put("action", "6");
        req.put("cid", getApp().getCid());
        req.put("tid","0");
        req.put("adviceid", id);
        req.put("content", mReply.getText().toString().trim());
        req.put("accesstype", "2");
        req.put("opername", getApp().getMy().getUserName());
        return req;
    }

    /**
     * Maps each reply to id, content, opertime and username, plus photourl when it is present. An
     * element that lacks a required field is dropped, and a null array gives an empty list.
     * Replies are sorted by opertime, newest first, by string comparison.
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
                    hash.put("username", json.getString("username"));
                    //1：网站发布 其他：客户端发布
                    String accesstype=json.getString("accesstype");
                    // accesstype "1" gets the website label and any other value gets the client
                    // label. If accesstype is missing, getString throws and the row is dropped.
                    if("1".equals(accesstype)){
                        accesstype=getResources().getString(R.string.from_the_website);
                    }else{
                        accesstype=getResources().getString(R.string.from_the_client);
                    }
                    if(json.has("photourl"))hash.put("photourl", json.getString("photourl"));
                    hash.put("accesstype", accesstype);
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("lemi", "advicereply",ex);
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
     * Judges only the latest response's rows. When they are empty, the placeholder text is set and
     * shown in place of the list.
     */
    protected void initList() {
        if (rows == null || rows.isEmpty()) {
            TextView t = ((TextView) empty.findViewById(R.id.empty_text));
            t.setText(getResources().getString(R.string.sorry_to_not_query_data));
            empty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }

    //读取本地数据
    @Override
    protected void showData(String response){
        // Unlike the JSONObject form, this path never touches mRowsTotal, the adapter or the
        // refresh flags.
        try {
            JSONObject jo = new JSONObject(response);
            String code = jo.getString("code");
            if ("0".equals(code)) {
                if (jo.has("body")) {
                    if ((jo.getJSONArray("body").length() >= 1)) {
                        JSONArray ja = jo.getJSONArray("body");
                        rows = parseRows(ja);
                        saveToData(TAG+getApp().getCid(), response);
                    } else {
                        rows = parseRows(null);
                    }
                } else {
                    rows = parseRows(null);
                }
                initList();
            }
        } catch (Exception ex) {
            LogUtil.d("showData", ex);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_reply_send:
                // The page is reset and isSend set before the request goes out, so the reload
                // after a successful send replaces the whole thread from page 1.
                mPageNum=1;
                isSend=true;
                imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
                if (empty.getVisibility() == View.VISIBLE){
                    empty.setVisibility(View.GONE);
                }
                mLoadingView.setVisibility(View.VISIBLE);
                // The layout is set again in the same way as in onCreate, so the loading view
                // fills the space while the list is hidden during the send.
                mLoadingView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
                mListView.setVisibility(View.GONE);
                setSendEvent();
                break;
            default:
                break;
        }
    }
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the untrimmed length, so text of only spaces still shows the send button, even
            // though doAdd trims the text before sending.
            if (mReply.getText().toString().length() > 0) {
                mImageButton.setVisibility(View.VISIBLE);
            } else {
                mImageButton.setVisibility(View.GONE);
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page and event key is mxVersion joined with the class name; onPause ends
        // the same key.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }
}

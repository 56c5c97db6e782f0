/*
 * Shows a list of children parsed from the "studentInfo" intent extra, pre-ticks the ones the
 * server reports as already followed, and sends a follow request for each child the user checks.
 * onCreate reads the extras and calls getHasAttenChildren, whose response fills tempData and posts
 * WHAT_TO_SHOW. The handler then calls showListView, which builds the data rows and their isSel
 * flags. The save button copies the adapter's checked positions into checkedList and starts
 * attention(0), which sends one request per checked child in order and posts the outcome to the
 * handler. attention depends on showListView having built data and the adapter first, because
 * checked positions index straight into data.
 */
package com.norneren.client.home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.ui.adapter.ChildrenAdapter;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyDetailStuListActivity extends LemiActivity implements View.OnClickListener {
    private String TAG = "NearbyDetailActivity";
    private ListView studentListView;
    /**
     * Rows shown in the list, each keyed tid, photourl, name and isSel; a row's index equals its
     * adapter position, which attention uses to find the tid.
     */
    private ArrayList<HashMap<String, String>> data = new ArrayList<>();
    /**
     * Already-followed entries from the query response; they are used only to decide each row's
     * isSel flag.
     */
    private ArrayList<HashMap<String, String>> tempData = new ArrayList<>();
    private ChildrenAdapter adapter;
    private TextView tvAdd;
    /**
     * Records are separated by ';' and each record is "tid,photourl,name".
     */
    private String studentInfo = "";
    private String toid = "";
    private String tomobile = "";
    //选择的孩子
    private ArrayList<Integer> checkedList = new ArrayList<>();
    private ArrayList<Integer> tempList = new ArrayList<>();


    /**
     * Values of msg.what that the handler below dispatches on.
     */
    private final int WHAT_SUCC = 0;
    private final int WHAT_FAILED = 1;
    private final int WHAT_TO_SHOW = 2;

    /**
     * Bound to the looper of the thread that builds the activity, so the dialogs and list set-up
     * posted from the request callbacks run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SUCC:
                    Util.hideProgressView();
                    String messageString = "关注成功！";
                    showDialogOneWithClose(NearbyDetailStuListActivity.this, "提示", messageString);
                    break;
                case WHAT_FAILED:
                    Util.hideProgressView();
                    showDialogOne(NearbyDetailStuListActivity.this, "提示", "关注失败");
                    break;
                case WHAT_TO_SHOW:
                    showListView();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_detail_stulist);
        setBackEvent();
        findViewById(R.id.save).setOnClickListener(this);

        studentListView = (ListView) findViewById(R.id.listview);

        // Any extra may be null; showListView checks studentInfo and onClick checks toid and
        // tomobile before using them.
        studentInfo = getIntent().getStringExtra("studentInfo");
        toid = getIntent().getStringExtra("toid");
        tomobile = getIntent().getStringExtra("tomobile");

        // Hidden again by showListView or by the failure branch of the handler.
        Util.showProgressView(this, "数据加载中……");
        new Thread(new Runnable() {
            @Override
            public void run() {
                getHasAttenChildren();
            }
        }).run();
    }

    private void showListView() {
        String[] studentInfoSplit = null;
        // Needs at least one ';', so "12,a.png,Tom" gives no rows while "12,a.png,Tom;" splits
        // into one record and gives one row.
        if (studentInfo != null && studentInfo.contains(";")) {
            studentInfoSplit = studentInfo.split(";");
        }
        if (studentInfoSplit != null) {
            for (int i = 0; i < studentInfoSplit.length; i++) {
                String[] split = studentInfoSplit[i].split(",");
                // Records without exactly three comma-separated fields are dropped, so a photo URL
                // that contains a comma loses the whole record.
                if (split != null && split.length == 3) {
                    HashMap<String, String> itemMap = new HashMap<>();
                    itemMap.put("tid", split[0]);
                    itemMap.put("photourl", split[1]);
                    itemMap.put("name", split[2]);
                    String isSel = "0";
                    // Linear scan of the followed list: the row is pre-selected ("1") when its tid
                    // equals a followed tid.
                    for (HashMap<String, String> itemMap1 : tempData) {
                        if (itemMap1.get("tid") != null &&
                                itemMap1.get("tid").equals(split[0])) {
                            isSel = "1";
                            break;
                        }
                    }
                    itemMap.put("isSel", isSel);
                    data.add(itemMap);
                }
            }
        }
        // The adapter is made from data, and getCheckedItem later returns one flag per row in the
        // same order.
        adapter = new ChildrenAdapter(this, data);
        studentListView.setAdapter(adapter);
        studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        Util.hideProgressView();
    }

    /**
     * A query request with action "1"; its response only fills tempData, and the list itself
     * always comes from the intent string.
     */
    private void getHasAttenChildren() {
        tempData.clear();
        JSONObject request = queryAtten().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.app-service.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                try {
                    // When the code is not "0", tempData stays empty and every row starts
                    // unselected.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jsonObject = ja.getJSONObject(i);
                            HashMap<String, String> itemMap = new HashMap<>();
                            // The server field totid is stored under "tid" so it can be compared
                            // with the tids from the intent string.
                            itemMap.put("tid", jsonObject.optString("totid"));
                            itemMap.put("photourl", jsonObject.optString("photourl"));
                            itemMap.put("name", jsonObject.optString("nickname"));
                            tempData.add(itemMap);
                        }
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(WHAT_FAILED);
                    e.printStackTrace();
                }
                // Reached whether or not parsing threw, so the list is built once the request
                // answers, using whatever entries were parsed.
                handler.sendEmptyMessage(WHAT_TO_SHOW);
            }

            @Override
            public void onMyError(VolleyError error) {
                handler.sendEmptyMessage(WHAT_FAILED);
                LogUtil.d(TAG, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Both target extras are needed for doAtten; if either is missing the click does
                // nothing.
                if (toid != null && tomobile != null) {
                    checkedList.clear();
                    tempData.clear();
                    if (adapter != null) {
                        // One flag per adapter position; the indexes of the true flags are the
                        // data indexes to follow.
                        boolean[] seleItems = adapter.getCheckedItem();
                        for (int i = 0; i < seleItems.length; i++) {
                            if (seleItems[i]) {
                                checkedList.add(i);
                            }
                        }
                    }
                    LogUtil.d(TAG, checkedList.toString());
                    // With nothing checked, a prompt is shown and no request is sent.
                    if (checkedList.size() > 0) {
                        Util.showProgressView(this, "请稍等……");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                attention(0);
                            }
                        }).run();
                    } else {
                        showDialogOne(this, "提示", "请选择关注的孩子");
                    }
                }
                break;
        }
    }

    /**
     * Follows checked children one at a time: position indexes checkedList, not data. With
     * checkedList [1,3], attention(0) sends data[1]'s tid, success calls attention(1) for data[3],
     * and because 1 equals size-1 the handler gets WHAT_SUCC. The first failure stops the chain,
     * and follows already sent stay in place.
     */
    private void attention(final int position) {
        int pos = checkedList.get(position);
        String totid = data.get(pos).get("tid");
        JSONObject request = doAtten(totid).getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.app-service.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                try {
                    if ("0".equals(response.getString("code"))) {
                        if (position == checkedList.size() - 1) {
                            handler.sendEmptyMessage(WHAT_SUCC);
                        } else {
                            attention(position + 1);
                        }
                    } else if ("1044".equals(response.getString("code"))) {
                        if (position == checkedList.size() - 1) {
                            handler.sendEmptyMessage(WHAT_SUCC);
                        } else {
                            attention(position + 1);
                        }
                    } else {
                        // Any other code ends the chain with the failure dialog, so the remaining
                        // checked children are not sent.
                        handler.sendEmptyMessage(WHAT_FAILED);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(WHAT_FAILED);
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                handler.sendEmptyMessage(WHAT_FAILED);
                LogUtil.d(TAG, error);
            }
        });
    }

    /**
     * 构建关注请求
     */
    private JsonRequest doAtten(String totid) {
        // Uses the same cmd as queryAtten but action "2", plus the target fields tomobile, totid
        // and toid; cid comes from the application object.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "86");
        req.put("action", "2");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("tomobile", tomobile);
        req.put("totid", totid);
        req.put("toid", toid);
        return req;
    }

    /**
     * Carries no target fields, only cmd, action "1", cid and a fixed tid "0".
     */
    private JsonRequest queryAtten() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "86");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        return req;
    }

    protected void onResume() {
        super.onResume();
        // The page name is UmengEventKey.mxVersion plus TAG, the same key onPause passes to
        // onPageEnd, so the start and end calls pair up; the same key is also logged as an event
        // on every resume.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}

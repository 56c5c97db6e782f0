/*
 * Shows a grid of circle categories fetched from the server and returns the one the user picks to
 * the calling screen. onCreate wires the views and, when a network is available, calls fetchData,
 * which posts the body built by doQuery. The success callback hides the loading view and passes
 * the raw response to showData. showData turns the body array into rows with parseRows, binds them
 * to the adapter and lets initList choose between the grid and the empty placeholder. mTypeRows is
 * the list that the adapter, initList and onItemClick all index by position, and it stays null
 * until a successful response is parsed.
 */
package com.norneren.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.R;
import com.norneren.client.adapter.CircleTypeListAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子类别Activity
 */

public class CircleTypeActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static String TAG = CircleTypeActivity.class.getSimpleName();

    private List<HashMap<String,String>> mTypeRows;
    private CircleTypeListAdapter mTypeAdapter;

    private View mLoadingView;
    private PullToRefreshGridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_type);
        mGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        mLoadingView = findViewById(R.id.ly_loading);
        // The adapter is built while mTypeRows is still null; showData later supplies the real
        // rows through bindData before the adapter is attached to the grid.
        mTypeAdapter = new CircleTypeListAdapter( CircleTypeActivity.this,mTypeRows,R.layout.item_circle_type);
        mGridView.setOnItemClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_title_type).setOnClickListener(this);


        // Without a network only a toast is shown and no request is sent, so the loading view
        // stays visible and the grid is never filled.
        if(!Util.isNetWorkAvailable(this)){
            Util.toast(R.string.no_connection);
            return;
        }
        fetchData();
    }
    private void fetchData(){
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG,request.toString());
        MyRequest.requestPost("http://www.server.example/jsonclient", request ,TAG,new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG,response.toString());
                //取消加载框
                mLoadingView.setVisibility(View.GONE);
                showData(response.toString());
            }

            @Override
            public void onMyError(VolleyError error) {
                // An error only hides the loading view and logs, leaving the grid without an
                // adapter.
                mLoadingView.setVisibility(View.GONE);
                LogUtil.d(TAG,error);
            }
        });
    }

    private JsonRequest doQuery(){
        JsonRequest req = new JsonRequest();
        // The query is marked by cmd 103 and action 8, and carries the app's cid plus the
        // signed-in user's id as tid.
        req.put("cmd", "103");
        req.put("action", "8");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        return req;
    }
    /**
     * 解析并显示数据
     */
    protected void showData(String response){
            try {
                JSONObject jo = new JSONObject(response);

                // Any code other than "0" is ignored, and any JSON exception is caught below and
                // only logged, so in both cases nothing new is shown.
                if ( "0".equals(jo.getString("code")) ) {
                    if(jo.has("body")){
                        // A missing body and an empty body both produce an empty list through
                        // parseRows(null), so the empty-state branch of initList still runs.
                        if(jo.getJSONArray("body").length()<1){
                            mTypeRows = parseRows(null);
                        }else{
                            JSONArray ja = jo.getJSONArray("body");
                            mTypeRows = parseRows(ja);
                        }
                    }else{
                        mTypeRows = parseRows(null);
                    }
                    mTypeAdapter.bindData(mTypeRows);
                    // setPos gets the row count just bound; for three categories it receives 3.
                    mTypeAdapter.setPos(mTypeRows.size());
                    mGridView.setAdapter(mTypeAdapter);
                    initList();
                }
            }

            catch (Exception ex) {
                LogUtil.d("showData", ex);
            }

    }

    /**
     * Always returns a new list; a null array gives an empty one, and an element that fails to
     * parse is logged and left out while the others are kept.
     */
    public List<HashMap<String,String>> parseRows(JSONArray ja) {
        List<HashMap<String,String>> listvalue =  new ArrayList<HashMap<String,String>>();
        if(null!=ja)
        {
            for (int i=0; i<ja.length(); i++)
            {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String,String> hash = new HashMap<String, String>();

                    // id is read with getString, so an entry without it throws and is skipped by
                    // the catch below; labelname and photourl use optString and fall back to an
                    // empty string.
                    hash.put("id",json.getString("id"));
                    hash.put("labelname",json.optString("labelname"));
                    hash.put("photourl",json.optString("photourl"));

                    listvalue.add(hash);
                }
                catch (Exception ex) {
                    LogUtil.d("lemi", TAG, ex);
                }
            }
        }
        return listvalue;
    }

    private void initList() {
        LogUtil.d(TAG, mTypeRows.size() + "");
        // An empty list hides the grid but leaves empty_list_item as it is; only a non-empty list
        // hides that placeholder.
        if (mTypeRows == null || mTypeRows.isEmpty()) {
            mGridView.setVisibility(View.INVISIBLE);
        } else {
            mGridView.setVisibility(View.VISIBLE);
            RelativeLayout r = (RelativeLayout) findViewById(R.id.empty_list_item);
            r.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mTypeRows directly, so grid positions must match the order of the bound
        // rows.
        String label =  mTypeRows.get(position).get("id");
        Intent intent = getIntent().putExtra("label", label);
        intent.putExtra("name",mTypeRows.get(position).get("labelname"));
        // Result code 1 returns the chosen category id as label and its labelname as name on the
        // launching intent.
        setResult(1, intent);
        finish();
        overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes the screen without calling setResult.
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_title_type:
                // The title returns result code 1 with label "0" and the home_cirle_text string as
                // name, the same shape as a grid pick.
                String label =  "0";
                Intent intent = getIntent().putExtra("label", label);
                intent.putExtra("name",getResources().getString(R.string.home_cirle_text));
                setResult(1, intent);
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking use mxVersion plus TAG as the key; an event is also
        // recorded on every resume, and onPause ends the page started here.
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

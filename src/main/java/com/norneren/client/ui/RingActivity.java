/*
 * Shows the current child's list of rings and lets the user pick one. onCreate sends a query
 * (opertype "1") when the network is up and a child is selected. doResult stores the returned
 * rings and the current ring id, then updateUi binds them to the list. Tapping a row stores that
 * ring's id and sends a modify request (opertype "3"). On success the list is queried again so the
 * new current ring is shown. Requests go through the app's shared Volley queue.
 */
package com.norneren.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.RingBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 铃声
 */
public class RingActivity extends LemiActivity {
	/**
	 * The id of the current ring as reported by the server; a tap overwrites it before doModify
	 * reads it.
	 */
	private String currId;
	private String TAG="RingActivity";
	private List<RingBean> rings = new ArrayList<RingBean>();
	private ListView listview;
	private RingItemAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rings);
		setBackEvent();

		if (checkNetState()) {			
			String nickname = "";
			// The rings are the current child's card's, so there is nothing to load without one.
			if (this.getApp().getCurChild() != null) {
				fetchData("1");
				nickname = getApp().getCurChild().getNickname();
			}
			if (!Util.isBlank(nickname)) {
				this.setItemText(R.id.classmode_name, nickname);
			}
		}
	}

	/**
	 * "1" builds a query and any other value builds a modify; the same opertype reaches doResult
	 * so the response is parsed accordingly. The progress indicator is hidden on both success and
	 * error.
	 */
	private void fetchData(final String opertype) {
		showProgress(true);
		JSONObject request=null;
		if("1".equals(opertype)){
			request=this.doQuery().getJsonObject();
		}else{
			request=this.doModify().getJsonObject();
		}
		
		this.doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest(
				"http://api.example/jsonclient", request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						LogUtil.d(TAG, jo.toString());
						showProgress(false);
						doResult(jo,opertype);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG,error);
					}
				});
		this.getApp().addToRequestQueue(req);
	}

	/**
	 * A current child must be set, since getTid is called on it directly.
	 */
	public JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "6");
		req.put("action", "1");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", this.getApp().getCid());
		return req;
	}
	// 设置当前铃声，ringid 为铃声ID
	private JsonRequest doModify() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "6");
		req.put("action", "3");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", this.getApp().getCid());
		req.put("ringid",currId);
		return req;
	}

	/**
	 * A code of "0" means success. For example, a query whose body holds 3 objects clears rings
	 * and refills it with 3 RingBeans, so repeated queries never duplicate rows. A missing key or
	 * bad JSON is only logged, and no dialog is shown.
	 */
	private void doResult(JSONObject jo, String opertype) {
		if(opertype.equals("1")){
			try {
				LogUtil.d("ring is ", jo.toString());
				if ("0".equals(jo.getString("code"))) {
					currId = jo.getString("currentringid");
					JSONArray ja = jo.getJSONArray("body");
					rings.clear();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject json = ja.getJSONObject(i);
						RingBean s = new RingBean(json);
						rings.add(s);
					}
					updateUi();
				
				}else{
					this.showDialogOne(this,
							getResources().getString(R.string.prompt_information),
							getResources().getString(R.string.failed_to_obtain_ring_information));	
				}
			} catch (Exception ex) {
				LogUtil.d("lemi", "qry call out", ex);
			}
		}else{
		    try{
		    	if("0".equals(jo.getString("code"))){
		    		// After a successful set, the list is queried again so that currentringid and
		    		// the list reflect the change.
		    		fetchData("1");
		    	}else{
		    		this.showDialogOne(this,
							getResources().getString(R.string.prompt_information),
							getResources().getString(R.string.Ring_setting_failed));
		    	}
		    }catch(Exception ex){
		    	LogUtil.d("lemi", "qry call out", ex);
		    }
		}
	}

	private void updateUi() {
		// A new adapter is built on each call with the latest currId, so the marked ring follows
		// the newest response.
		adapter = new RingItemAdapter(rings, currId, this);
		listview = (ListView) findViewById(R.id.ring_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			       // position indexes the same rings list that backs the adapter.
			       RingActivity.this.currId =rings.get(position).getRingid();
			       fetchData("3");
			}
		});
		
		if (rings.isEmpty()) {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page start here pairs with the page end in onPause.
		MobclickAgent.onPageStart(UmengEventKey.grow_set_ring);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.grow_set_ring);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.grow_set_ring);
		MobclickAgent.onPause(this);
	}
}

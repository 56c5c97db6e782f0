/*
 * Shows teacher feedback records for the current class and child as a pull-to-refresh list built
 * on LemePLVBaseActivity. onCreate sets the layout and calls the base class's initActivity.
 * initView and setListenerToView supply the views, the adapter and the pull handlers. Each pull
 * sets PageNum and calls reqeustNetworkData, which sends the doQuery request and passes the
 * response to the adapter. Failures show a network toast and notify httpHandler.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;

import cc.leme.jf.client.base.LemePLVBaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.study.adapter.TeacherFeedAdapter;
import com.norneren.client.study.bean.TeacherFeedBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.TimeUtil;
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

/**
 * 老师反馈
 *
 */
public class TeacherFeedActivity extends LemePLVBaseActivity {

	private String TAG = "teacherfeed";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_teacherfeed);
		initActivity();
	}

	@Override
	protected void initView() {
		super.initView();
		back = findViewById(R.id.back);
		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter starts with no rows; its data arrives later through handleHttpResult.
		commonAdapter = new TeacherFeedAdapter(this, null, R.layout.sc_teacherfeeditem);
		refreshListView.getRefreshableView().setAdapter(commonAdapter);
	}

	@Override
	protected void setListenerToView() {
		super.setListenerToView();

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time, then reloads from page 1.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum = 1;
				reqeustNetworkData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page is requested only when loadFinish is set; otherwise httpHandler
				// receives 4098 and no request is sent.
				if (loadFinish) {
					PageNum++;
					reqeustNetworkData();
				} else {
					httpHandler.sendEmptyMessage(4098);
				}
			}
		});
	}
	
	@Override
	protected void reqeustNetworkData() {

		// Progress is shown before sending and hidden again in both callbacks.
		showProgress(true);

		final JSONObject object = doQuery().getJsonObject();
		LogUtil.d(TAG, object.toString());
		
		JsonObjectRequest requestJsonObject = new JsonObjectRequest("http://www.server.example/jsonclient", object, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());

						// The adapter gets the response together with the page number, the bean
						// class to build and the same handler that the error path uses.
						showProgress(false);
						
						((TeacherFeedAdapter)commonAdapter).handleHttpResult(response, PageNum, TeacherFeedBean.class, httpHandler);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

						// Progress is hidden first, then the toast is shown, then 4097 is posted
						// to httpHandler.
						showProgress(false);

						Util.toast(getString(R.string.exception_network));
						httpHandler.sendEmptyMessage(4097);
					}
				});
		// Nothing is sent until the request joins the application's shared request queue.
		getApp().addToRequestQueue(requestJsonObject);
	}
	
	
	// 获取老师评价 CMD 44
	private JsonRequest doQuery() {
		JsonRequest reqObj = new JsonRequest();
		reqObj.put("cmd", "44");
		reqObj.put("action", "1");
		// The range from 2000-01-01 to 2099-01-01 is wide enough to return every record regardless
		// of date.
		reqObj.put("datetime", "2000-01-01");
		reqObj.put("datetime1", "2099-01-01");
		reqObj.put("currpage", (PageNum) + "");
		// tid falls back to "0" when there is no current child or the child has no tid.
		reqObj.put("tid",getApp().getCurChild()!=null&&getApp().getCurChild().getTid()!=null?getApp().getCurChild().getTid():"0");
		reqObj.put("cid", getApp().getCid());
		reqObj.put("currpage", (PageNum) + "");
		return reqObj;
	}

	/**
	 * Builds one map per row, and getString throws on any missing field, so that whole row is
	 * logged and dropped. The rows are then sorted newest first by opertime, because
	 * Long.compare(opertime2, opertime1) puts a 10:00 row ahead of a 09:00 row. A null array
	 * yields an empty list.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray JsonArray) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (JsonArray != null) {
			for (int i = 0; i < JsonArray.length(); i++) {
				try {
					JSONObject json = JsonArray.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("classid", json.getString("classid"));
					hash.put("testname", json.getString("testname"));
					hash.put("score", json.getString("score"));
					hash.put("opermobile", json.getString("opermobile"));
					hash.put("stuname", json.getString("stuname"));
					hash.put("opertime", json.getString("opertime"));
					hash.put("opername", json.getString("opername"));

					listvalue.add(hash);
				} catch (Exception e) {
					LogUtil.d("lemi", "homework", e);
				}
			}
			if (!listvalue.isEmpty()) {
				// 时间排序
				Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
					@Override
					public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
						long opertime1 = TimeUtil.getDate(object1.get("opertime")).getTime();
						long opertime2 = TimeUtil.getDate(object2.get("opertime")).getTime();
						return Long.compare(opertime2, opertime1);
					}
				});
			}
		}
		return listvalue;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page started here is ended in onPause under the same key.
		MobclickAgent.onPageStart(UmengEventKey.grow_comment);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.grow_comment);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.grow_comment);
		MobclickAgent.onPause(this);      
	}
}

/*
 * Shows one day's attendance records for the app's current child. onCreate wires the query, back
 * and gesture handlers, then fetchData posts the request built by doQuery and passes the reply to
 * doResult. doResult turns the body array into rows through parseRows, and initList binds them to
 * the list. mDay is the shared state: setQueryEvent sets it to today before the first fetch, and
 * onActivityResult replaces it with the day picked in the calendar and fetches again.
 */
package com.norneren.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考勤记录
 * 
 */
public class CardlogActivity extends LemiActivity {
	private String TAG = "CardlogActivity";
	private ListView listView;
	private String mDay;
	/**
	 * Replaced as a whole on each successful reply; initList binds the adapter directly to this
	 * list, which holds the parsed rows with the latest opertime first.
	 */
	public List<HashMap<String, String>> rows;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardlog);
		listView = (ListView) findViewById(R.id.listview);
		// setQueryEvent must run before fetchData because it sets mDay, which doQuery reads to
		// build the date range.
		setQueryEvent();
		setBackEvent();
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.listview);
		// Without a connection nothing is fetched here, and the next fetch happens only after a
		// day is picked in the calendar.
		if(checkNetState())
			fetchData();
	}

	private void fetchData(){
		// The progress indicator is cleared in both the success listener and the error listener,
		// so every request path hides it again.
		showProgress(true);
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.app-server.example/jsonclient",
				request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						doResult(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
		// Volley delivers both listeners on the main thread, so doResult can update views
		// directly.
		getApp().addToRequestQueue(req);
	}
	private void setQueryEvent() {
		mDay = getToday();
		View btn = findViewById(R.id.query);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startCalender(CardlogActivity.this);
			}
		});
	}

	
	/**
	 * Builds the attendance query for the current child and class; the range runs from mDay to
	 * mDay with " 24" appended, e.g. mDay "X" gives opertime1 "X" and opertime2 "X 24".
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "33");
		req.put("action", "1");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		req.put("ctype", "2");
		req.put("opertime1", mDay);
		req.put("opertime2", mDay + " 24");
		return req;
	}
	private void doResult(JSONObject jo){
		try {
			// Only a code of "0" updates the list; any other code leaves the previous rows on
			// screen, and a reply without code or body lands in the catch and is only logged.
			if ("0".equals(jo.getString("code"))) {
				JSONArray ja = jo.getJSONArray("body");
				if(ja.length()>0){
					rows = parseRows(ja);
					initList();
				}
				else{
					rows = parseRows(null);
					initList();
				}
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry cardlog", ex);
		}
	}

	/**
	 * 解析服务器端查询结果，返回行数据。
	 * 
	 * @param ja
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		// A null array yields an empty list rather than null, so the result always supports
		// size().
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					// nickname and opertime are copied as they are; dir "0" becomes 进入 and any
					// other value becomes 离开.
					hash.put("nickname", json.getString("nickname"));
					hash.put("opertime", json.getString("opertime"));
					hash.put("dir",
							"0".equals(json.getString("dir")) ? "进入" : "离开");
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "callin", ex);
				}
			}
			if (!listvalue.isEmpty()) {
				// Sorts descending by plain string comparison of opertime, because object2 is
				// compared to object1; with fixed-width times "17:30" and "08:05", the 17:30 row
				// comes first.
				Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
					public int compare(HashMap<String, String> object1,
							HashMap<String, String> object2) {
						return object2.get("opertime")
								.compareTo(object1.get("opertime"));
					}
				});

			}
		}
		return listvalue;
	}
	/**
	 * Binds each row itself instead of using SimpleAdapter's from/to mapping, so opertime passes
	 * through Util.strToDate with the pattern "yyyy-MM-dd HH:mm" before it is shown.
	 */
	private final class BlacknumberListAdapter extends SimpleAdapter {

		private LayoutInflater inflater;
		private List<? extends Map<String, ?>> data;

		public BlacknumberListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled row when ListView offers one and inflates cardlog_item only
			// otherwise; all three fields are rewritten below, so no text from the previous row
			// remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cardlog_item, null);
			}

			setItemText(convertView, R.id.nickname, (String) data.get(position)
					.get("nickname"));

			String opertime = (String) data.get(position).get("opertime");
			String date = Util.strToDate(0, opertime, "yyyy-MM-dd HH:mm");
			setItemText(convertView, R.id.opertime, date);
			setItemText(convertView, R.id.dir, (String) data.get(position)
					.get("dir"));

			return convertView;
		}
	}

	/**
	 * Creates a new adapter over rows on every call, then shows either the list or the empty-list
	 * placeholder depending on whether rows has entries.
	 */
	private void initList() {
		LogUtil.d("callin", "" + rows.size());
		ListAdapter adapter = new BlacknumberListAdapter(this, rows,
				R.layout.cardlog_item, new String[] { "nickname", "opertime",
						"dir" }, new int[] { R.id.nickname, R.id.opertime,
						R.id.dir });
		listView.setAdapter(adapter);
		if (rows != null && !rows.isEmpty()) {
			listView.setVisibility(View.VISIBLE);
			(((RelativeLayout) findViewById(R.id.empty_list_item)))
					.setVisibility(View.GONE);
		} else {
			Util.setEmptyListItemVisible(CardlogActivity.this,
					getString(R.string.sorry_to_not_query_data));
			listView.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result code returned by the calendar picker
		if (resultCode == 365) {
			// mDay is replaced before fetchData so the new request uses the picked day; the header
			// reads as today's attendance when the pick equals getToday().
			mDay = data.getStringExtra("seldate");
			if (getToday().equals(mDay))
				setItemText(R.id.tv1, getString(R.string.attendence_today));
			else
				setItemText(R.id.tv1,
						getString(R.string.attendence_, mDay));
			fetchData();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart and onResume pair with onPageEnd and onPause below under the same grow_atten
		// key, so the analytics page span covers the time the screen is visible.
		MobclickAgent.onPageStart(UmengEventKey.grow_atten);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.grow_atten);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.grow_atten);
		MobclickAgent.onPause(this);
	
	}
}

/*
 * Lists the current child's incoming-call numbers and lets the user add or delete them through a
 * JSON endpoint. fetchData, addData and removeData each post a command "3" request that differs
 * only in action and extra fields, then pass the reply to doResult with operation type 1, 2 or 3.
 * A successful add or delete runs fetchData again, which rebuilds the adapter and clears the
 * selection. The selection lives in checkstate, keyed by row position and shared by the adapter,
 * the item click listener and getSelecedRows, so it has to stay aligned with callinRows.
 */
package com.norneren.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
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

public class CallinSettingsActivity extends LemiActivity implements
		View.OnClickListener {
	private String TAG = "CallinSettingsActivity";

	private ListView listView;
	/**
	 * Maps row position to checked state; every new BlacknumberListAdapter resets it to all false.
	 */
	private Map<Integer, Boolean> checkstate;
	/**
	 * Semicolon-joined ids chosen for deletion; onClick sets it just before removeData reads it
	 * through doRemove.
	 */
	private String delRows;
	/**
	 * Number returned by AddCallinActivity; set just before addData reads it through doAdd.
	 */
	private String newMobile;
	/**
	 * Rows sorted by number, each holding the "id", "callid" and "time" keys built by parseRows.
	 */
	public List<HashMap<String, String>> callinRows;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callin_settings);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new ItemClickListener());

		LayoutInflater inflater = LayoutInflater.from(this);
		// The add button lives in a list footer, so it stays after the last row and still shows
		// when the list is empty.
		View footerView = inflater.inflate(R.layout.comm_footer_add,
				null);
		footerView.findViewById(R.id.add).setOnClickListener(this);
		listView.addFooterView(footerView);
		findViewById(R.id.del).setOnClickListener(this);
		bindEvent();
		setBackEvent();
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.listview);
		if (checkNetState()) {
			fetchData();
		}
	}

	/**
	 * Progress is shown before the request and hidden in both callbacks; errors are only logged,
	 * and the list on screen is left as it was.
	 */
	private void fetchData() {
		showProgress(true);
		JSONObject jo = doQuery().getJsonObject();
		LogUtil.d(TAG, jo.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.vendor.example/jsonclient", jo,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						LogUtil.d(TAG, jo.toString());
						showProgress(false);
						doResult(jo, 1);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(req);

	}

	private void addData() {
		showProgress(true);
		JSONObject jo = doAdd().getJsonObject();
		LogUtil.d(TAG, jo.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.vendor.example/jsonclient", jo,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						LogUtil.d(TAG, jo.toString());
						showProgress(false);
						doResult(jo, 2);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(req);

	}

	private void removeData() {
		showProgress(true);
		JSONObject jo = doRemove().getJsonObject();
		LogUtil.d(TAG, jo.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.vendor.example/jsonclient", jo,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						LogUtil.d(TAG, jo.toString());
						showProgress(false);
						doResult(jo, 3);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(req);

	}

	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "3");
		req.put("action", "1");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		return req;
	}

	private JsonRequest doRemove() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "3");
		req.put("action", "4");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		req.put("callinId", delRows);
		return req;
	}

	private JsonRequest doAdd() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "3");
		req.put("action", "2");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		req.put("callMobile", newMobile);
		// The call-time windows are sent as fixed strings, since the add screen returns only the
		// number.
		req.put("time1", "0000-0559");
		req.put("time2", "0559-2359");
		return req;
	}

	/**
	 * Type 1 is the query: on code "0" it replaces callinRows and rebuilds the list, using an
	 * empty list when the body array is empty. Types 2 and 3 (add and remove) refetch on "0" and
	 * show a prompt on "1021"; any other code is ignored. A missing "code" or "body" is caught and
	 * logged.
	 */
	private void doResult(JSONObject jo, int opertype) {
		if (opertype == 1) {
			try {
				if ("0".equals(jo.getString("code"))) {
					JSONArray ja = jo.getJSONArray("body");
					if (ja.length() > 0) {
						callinRows = parseRows(ja);
						initList();
					} else {
						callinRows = parseRows(null);
						initList();
					}
				}
			} catch (Exception ex) {
				LogUtil.d("lemi", "qry call out", ex);
			}
		} else {
			try {
				if ("0".equals(jo.getString("code"))) {
					fetchData();
				}
				if ("1021".equals(jo.getString("code"))) {
					showDialogOne(
							this,
							getResources().getString(
									R.string.prompt),
							getResources().getString(
									R.string.No_associated_student_card_set_failed));
				}
			} catch (Exception ex) {
				LogUtil.d("lemi", TAG, ex);
			}
		}
	}

	/**
	 * A row with a missing field is logged and skipped instead of stopping the parse, so the
	 * result can be shorter than the array. "time" is the Call_time string followed by intime1 and
	 * intime2 joined by a comma. The sort compares numbers as plain strings, so "139" comes before
	 * "15".
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("callinId"));
					hash.put("callid", json.getString("callMobile"));
					hash.put("time",
							getResources().getString(
									R.string.Call_time)
									+ json.getString("intime1") + ","
									+ json.getString("intime2"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "callin", ex);
				}
			}
			if (!listvalue.isEmpty()) {
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							@Override
							public int compare(HashMap<String, String> object1,
									HashMap<String, String> object2) {
								return (object1.get("callid")).compareTo(object2
										.get("callid"));
							}
						});
			}
		}
		return listvalue;
	}

	private void initList() {
		LogUtil.d("callin", "" + callinRows.size());

		// 新建一个适配器
		ListAdapter adapter = new BlacknumberListAdapter(this, callinRows,
				R.layout.callin_item, new String[] { "callid", "id" },
				new int[] { R.id.callinid, R.id.mobile });
		listView.setAdapter(adapter);

		// The delete button is visible only while at least one row exists.
		setImageButtonVisible(R.id.del,callinRows != null && !callinRows.isEmpty());

	}

	/**
	 * Building this adapter also replaces the outer checkstate with one false entry per row, which
	 * drops any earlier selection.
	 */
	private final class BlacknumberListAdapter extends SimpleAdapter {
		private LayoutInflater inflater;
		private List<? extends Map<String, ?>> data;

		public BlacknumberListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
			checkstate = new HashMap<Integer, Boolean>();
			int position = 0;
			for (Map<String, ?> map : data) {
				checkstate.put(position++, false);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.callin_item, null);
			}
			setItemText(convertView, R.id.mobile, (String) data.get(position)
					.get("callid"));
			setItemText(convertView, R.id.callinid, (String) data.get(position)
					.get("id"));
			// The check box is restored from checkstate on every bind, because a recycled view
			// still carries the checked state of the row it last showed.
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check);
			checkBox.setChecked(checkstate.get(position));
			return convertView;
		}
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Views without a check box are ignored, so they never add entries to checkstate.
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
			if (checkBox == null) {
				return;
			}
			checkBox.toggle();
			// The position comes from the ListView, so it doubles as an index into callinRows and
			// into checkstate.
			checkstate.put(position, checkBox.isChecked());
		}
	}

	private void add() {
		Intent intent = new Intent(this, AddCallinActivity.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}

	/**
	 * Walks positions 0 to size-1 in order and joins the ids of checked rows with ";"; for
	 * example, rows 0 and 2 checked with ids 7 and 9 give "7;9". An empty result means nothing is
	 * selected.
	 */
	private String getSelecedRows() {
		String callid = "";
		for (int i = 0; checkstate != null && i < checkstate.size(); i++) {
			boolean checked = checkstate.get(i);
			if (checked) {
				if (callid.length() > 0) {
					callid += ";";
				}
				String id = callinRows.get(i).get("id");
				callid += id;
			}
		}
		return callid;
	}

	private void bindEvent() {

		String name = getApp().getCurChild().getNickname();
		if (!Util.isBlank(name)) {
			setItemText(R.id.remote_callin_name, name);
			setItemVisible(R.id.remote_callin_postfix, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the add screen carries the new number; any other result skips the
		// add.
		if (resultCode == 1) {
			newMobile = data.getStringExtra("newMobile");
			addData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Neither button does anything unless checkNetState returns true.
		if (checkNetState()) {
			switch (v.getId()) {
			case R.id.del:
				String rows = getSelecedRows();
				// With nothing selected, a prompt is shown and no request is sent.
				if (("").equals(rows)) {
					showDialogOne(this,
							getResources().getString(
									R.string.warm_prompt),
							getResources().getString(
									R.string.Please_select_the_number_you_want_to_delete));
					return;
				}
				delRows = rows;
				removeData();
				break;
			case R.id.add:
				add();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics use a fixed page key, which onPause ends with the same key.
		MobclickAgent.onPageStart(UmengEventKey.grow_set_in);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.grow_set_in);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.grow_set_in);
		MobclickAgent.onPause(this);
	}
}

/*
 * Manages the current child's class-time entries: it loads them, adds ones chosen on
 * AddClassmodeActivity and deletes the ones ticked in the list. Every server call goes through
 * fetchData with opertype "1" (query), "2" (add) or "4" (remove), which picks the matching request
 * builder and hands the response, with the same opertype, to doResult. A successful add or remove
 * triggers a new query. Each query builds a new adapter, which resets checkstate. Ticks live in
 * checkstate keyed by list position, and getSelecedRows turns them into the ids sent on removal.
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

/**
 * 上课模式设置
 *
 *
 */
public class ClassmodeActivity extends LemiActivity implements View.OnClickListener {

	private ListView listView;
        /**
         * Each row holds id (classid), callid (display week name) and time (dayTime), sorted by
         * callid; positions match checkstate keys.
         */
        public List<HashMap<String,String>> callinRows;
        /**
         * delRows holds the semicolon-joined ids for a pending remove; mWeek and mTime hold the
         * values returned by the add screen for a pending add.
         */
        private String delRows,mWeek,mTime;
        /**
         * Maps position to ticked state; each new BlacknumberListAdapter replaces it, and it is
         * null before the first list is shown.
         */
        private Map<Integer,Boolean> checkstate;
        private String TAG="ClassmodeActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classmode);

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new ItemClickListener());
		View footer = LayoutInflater.from(this).inflate(R.layout.comm_footer_add, null);
		footer.findViewById(R.id.add).setOnClickListener(this);

		listView.addFooterView(footer);

		findViewById(R.id.del).setOnClickListener(this);
		setName();
		setBackEvent();
        setGuestureEvent(this,R.id.parentframe);
        setGuestureEvent(this, R.id.listview);

		// Only the first query runs on its own, and only when checkNetState reports a connection.
		if (checkNetState()) {
			fetchData("1");
		}


	}
	
	private void fetchData(final String opertype) {

		// Both the success and the error callbacks turn the progress indicator off again.
		showProgress(true);

		JSONObject request = null;
		// opertype picks the body: "1" query, "2" add with mWeek and mTime, "4" remove with
		// delRows.
		if ("1".equals(opertype)) {
			request = doQuery().getJsonObject();
		} else if ("2".equals(opertype)) {
			request =  doAdd(mWeek,mTime).getJsonObject();
		} else if ("4".equals(opertype)) {
			request =  doRemove().getJsonObject();
		}
		doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());

		// With a non-null body, Volley's JsonObjectRequest sends it as a POST; the request goes on
		// the app's shared queue.
		JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", request,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						LogUtil.d(TAG, response.toString());

						showProgress(false);

						doResult(response, opertype);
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

	
	private void setName(){
		String name= getApp().getCurChild().getNickname();
		if (!Util.isBlank(name)) {
			setItemText(R.id.classmode_name, name);
		}
	}

	private JsonRequest doQuery(){
		JsonRequest req = new JsonRequest();
		// All three builders share cmd 5, the current child's tid and the app's cid; only the
		// action and the extra fields differ, and each action equals the opertype that uses it.
		req.put("cmd", "5");
		req.put("action", "1");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		return req;
	}

	private JsonRequest doRemove(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "5");
		req.put("action", "4");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		// classid carries the joined selection, for example "7;9" when the rows with ids 7 and 9
		// are ticked.
		req.put("classid", delRows);
		return req;
	}

	private JsonRequest doAdd(String week,String time){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "5");
		req.put("action", "2");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		req.put("weekTime", week);
		req.put("dayTime", time);

		return req;
	}
	private void doResult(JSONObject  jo,String opertype){
		if(opertype.equals("1")){
			try {
				// A code other than "0" leaves the list unchanged; a missing body throws from
				// getJSONArray and is only logged.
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
			}
			catch (Exception ex) {
				LogUtil.d("lemi","qry call out", ex);
			}
		}else{
			try {
				// After a successful add or remove, the list is reloaded from the server rather
				// than edited locally.
				if ("0".equals(jo.getString("code"))) {
					 fetchData("1");

				}
				// Code 1015 shows the No_associated_student_card_set_failed message in a dialog;
				// other codes are ignored.
				if("1015".equals(jo.getString("code"))){
					showDialogOne(this, this.getResources().getString(R.string.prompt), this.getResources().getString(R.string.No_associated_student_card_set_failed));
				}
			}
			catch (Exception ex) {
				LogUtil.d("lemi", "add clock", ex);
			}
		}
	}
	//解析返回数据
	public List<HashMap<String,String>> parseRows(JSONArray ja) {
		List<HashMap<String,String>> listvalue =  new ArrayList<HashMap<String, String>>();
		if(null!=ja){
			for (int i=0; i<ja.length(); i++){
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String,String> hash = new HashMap<String, String>();
					// All three fields use getString, so an entry missing any of them is logged
					// and skipped; weekTime is stored already turned into its display name.
					hash.put("id", json.getString("classid"));
					hash.put("callid", getWeekName(json.getString("weekTime")));
					hash.put("time", json.getString("dayTime"));
					listvalue.add(hash);
				}
				catch (Exception ex) {
					LogUtil.d("lemi","callin", ex);
				}
			}
			if(!listvalue.isEmpty()) {
				// Rows are ordered by the display week name, not by weekTime, so the order follows
				// how the localized names compare as strings; unknown values map to an empty name
				// and sort first.
				Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
					@Override
					public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
						return object1.get("callid").compareTo(object2.get("callid"));
					}
				});
			}
			LogUtil.d("qqt",listvalue.toString());

		}
		return listvalue;
	}

	private String  getWeekName(String weekid) {
		String[] weeks = {"",getResources().getString(R.string.mon_to_fri),getResources().getString(R.string.week_sat),getResources().getString(R.string.week_sun)};
		// The lookup uses indexOf on "123", so "1", "2" and "3" give mon_to_fri, week_sat and
		// week_sun, and a substring such as "23" also matches and gives week_sat; weeks[0] is
		// never returned, and a value not found gives an empty name.
		if (weekid!=null && "123".indexOf(weekid)>=0) return weeks["123".indexOf(weekid)+1];
		else return "";
	}
	private void  initList() {
		LogUtil.d("callin","" + callinRows.size());
		// A new adapter is built on every load, which also clears every tick.
		ListAdapter adapter = new BlacknumberListAdapter(this, callinRows, R.layout.classmode_item,
		new String[] {"callid","time","id"},
		new int[] { R.id.callinid,R.id.datetime,R.id.mobile });
		listView.setAdapter(adapter);
		// The delete button shows only when there is at least one row.
		setImageButtonVisible(R.id.del,callinRows == null || callinRows.isEmpty() ? false : true);
	}
		
		 @Override
		  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    // Only a RESULT_OK reply to request 1 with data starts an add, using its week and time
		    // extras.
		    if(requestCode == 1 && resultCode == RESULT_OK)
		    {
		        if(data != null)
		        {
					mWeek= data.getExtras().getString("week");
					mTime= data.getExtras().getString("time");
					fetchData("2");
		        }
		    }
			LogUtil.d("clock", "onresult");
		  }
		 
		 private void  add(){
		 	Intent it = new Intent(this, AddClassmodeActivity.class);
		 	
			         startActivityForResult(it,1);// 當程序調用startActivityForResult時必須等待Activity銷毀後才會有返回值
					  overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
		 }
		 
		 private String getSelecedRows() {
			 String callid = "";
			 
			 // Walks positions 0 to size-1 and joins the ids of ticked rows with ";"; with nothing
			 // ticked, or checkstate still null, it returns an empty string.
			 for(int i=0;(null!= checkstate && i< checkstate.size());i++) {
				 boolean checked = checkstate.get(i);
				 
				if (checked) {
					if (callid.length()>0) callid += ";";
					String id = callinRows.get(i).get("id");
					
					callid += id; 
				}
			 	}
			 
			 return callid;
			 }
		 
	@Override
	public void onClick(View view) {
		// Neither button does anything without a network.
		if (!checkNetState()) return;
		switch (view.getId()) {
		case R.id.del: {
			String rows;
			rows = getSelecedRows();
			// An empty selection shows a prompt instead of sending a remove.
			if ("".equals(rows)) {
				showDialogOne(this, this.getResources().getString(R.string.warm_prompt), this.getResources().getString(R.string.Please_select_the_class_session_to_be_deleted));
			} else {
				delRows=rows;
					fetchData("4");
			}}
			break;
		case R.id.add:
			add();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page and session tracking keyed by grow_set_workMode, with an event recorded on
		// every resume.
		MobclickAgent.onPageStart(UmengEventKey.grow_set_workMode);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.grow_set_workMode);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.grow_set_workMode);
		MobclickAgent.onPause(this);
	}

	/**
	 * List列表适配器
	 *
	 *
	 */
	private final class BlacknumberListAdapter extends SimpleAdapter {
		private List<? extends Map<String, ?>> data;
		private LayoutInflater inflater;

		public BlacknumberListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
			// Replaces the outer checkstate with one false entry per row, so building an adapter
			// clears any earlier selection.
			checkstate = new HashMap<Integer, Boolean>();
			int pos = 0;
			for(Map<String,?> map:data){ 
				checkstate.put(pos++,false);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused, so text and check state are set again on every call to avoid
			// showing another row's values.
			if (convertView == null) {
			convertView = inflater.inflate(R.layout.classmode_item, null);
			}
			// This override fills the row itself: week name into tv_week, time into datetime and
			// id into callinid.
			setItemText(convertView, R.id.tv_week, (String) data.get(position).get("callid"));
			setItemText(convertView, R.id.datetime, (String) data.get(position).get("time"));
			setItemText(convertView, R.id.callinid, (String) data.get(position).get("id"));

			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check);
			checkBox.setChecked(checkstate.get(position));

			return convertView;
		}

	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
			// A clicked view with no check box is ignored; otherwise the box is toggled and its
			// new state stored under the position that getSelecedRows reads.
			if (checkBox == null) return;
			checkBox.toggle();
			checkstate.put(position,checkBox.isChecked());
		}

	}
}

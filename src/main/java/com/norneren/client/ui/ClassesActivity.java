/*
 * Lists the classes of the school given by the "sid" extra and lets the user pick one or create a
 * new one. A background task fetches the list from the server and posts it to a main-thread
 * handler, which swaps it into the classes field read by the adapter. Picking a row returns its id
 * and name with result code 5; classes created in AddClassActivity come back with result 1 and are
 * appended locally without a refetch.
 */
package com.norneren.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.service.ClassBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassesActivity extends LemiActivity {
	private DistrictAdapter adapter;
	private String sid,sname;
	private List<ClassBean> classes = new ArrayList<ClassBean>();
	private ListView listview;
	/**
	 * Replaces the whole list reference; the adapter reads the classes field on every call, so it
	 * sees the new list once notified.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			super.handleMessage(msg);
			try {
				classes = (List<ClassBean>) msg.obj;
				updateListView();
			} catch (Exception ex) {
				LogUtil.d("lemi", "classes", ex);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.classes);
		sid = this.getIntent().getStringExtra("sid");
		sname = this.getIntent().getStringExtra("sname");
		this.setBackEvent();
		this.setAddEvent();
		setListViewEvent();
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.province_listview);
		// With no network the query is skipped and updateListView is not called.
		if (this.checkNetState()) {
			this.showProgress(this, "正在刷新数据...");
			new QueryDataTask().execute();
		}
	}

	private void setAddEvent() {
		Button add = (Button) this.findViewById(R.id.class_add);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ClassesActivity.this,
						AddClassActivity.class);
				intent.putExtra("sid", sid);
				ClassesActivity.this
						.startActivityForResult(intent, 1);
				ClassesActivity.this.overridePendingTransition(
						R.anim.enter_righttoleft, R.anim.exit_righttoleft);

			}
		});
	}

	private void setListViewEvent() {
		adapter = new DistrictAdapter();
		listview = (ListView) this.findViewById(R.id.province_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ClassBean p = classes.get(position);
				Intent i=new Intent();
				i.putExtra("clid",p.getId());
				i.putExtra("clname",p.getCname());
				ClassesActivity.this.setResult(5, i);
				ClassesActivity.this.onBackPressed();
			}
		});

	}

	private void updateListView() {
		// An empty list hides the ListView and asks the user to add their class to the school
		// named by the "sname" extra; adding a class later makes the list visible again.
		if (classes.isEmpty()) {
			this.setItemText(R.id.classes_title, "请先将所在的班级加入到" + sname);
			listview.setVisibility(View.GONE);
		} else {
			this.setItemText(R.id.classes_title, "请选择所在的班级");
			listview.setVisibility(View.VISIBLE);
			// UI线程操作表格
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		// Result 0 is Activity.RESULT_CANCELED, as when AddClassActivity closes on code 1022 or
		// the user backs out; it returns before the super call.
		if (result==0){
			return;
		}

		if(1 == result){
			String cid = data.getStringExtra("cid");
			String cname = data.getStringExtra("cname");
			LogUtil.d("lemi", cid + ":" +cname);
			ClassBean c = new ClassBean(cid, cname);
			classes.add(c);
			
		    updateListView();
		}
		
		super.onActivityResult(requestCode, result, data);
	}

	private List<ClassBean> getClasses(String tid, String sid) {
		// Built in a local list and only assigned to the field once complete, in the main-thread
		// handler.
		List<ClassBean> classes = new ArrayList<ClassBean>();
		JsonRequest req = new JsonRequest();
		// Action "1" lists the classes of the school; the task passes "0" as tid.
		req.put("cmd", "25");
		req.put("action", "1");
		req.put("tid", tid);
		req.put("cid", this.getApp().getCid());
		req.put("sid", sid);
		String content = null;
		try {
			content = sendRequestToServer(this, req);
		} catch (Exception e) {
			LogUtil.d("lemi", "doquery", e);
		}
		if (!Util.isBlank(content)) {
			try {
				
				JSONObject json = new JSONObject(content);
				// Only code 0 yields rows; any other code, a blank reply or a parse error returns
				// an empty list, which updateListView shows as the add-your-class prompt.
				if (json.getInt("code") == 0) {
					JSONArray os = json.getJSONArray("body");
					for (int i = 0; i < os.length(); i++) {
						JSONObject o = os.getJSONObject(i);
						classes.add(new ClassBean(o));
					}
				}
			} catch (JSONException e) {
				LogUtil.d("mx", e);
			} catch (Exception e) {
				LogUtil.d("mx", e);
			}
		}
		return classes;
	}

	class QueryDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			try {
				List<ClassBean> list = getClasses("0", sid);
				Message mess = handler.obtainMessage();
				mess.what = 1;
				mess.obj = list;
				handler.sendMessage(mess);

			} catch (Exception ex) {
				LogUtil.d("callout", "send", ex);
			}

			return null;
		}
	}

	class DistrictAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			// Count and rows come straight from the classes field, so they follow both the
			// handler's swap and the appends from onActivityResult.
			return classes.size();
		}

		@Override
		public Object getItem(int position) {
			return classes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassBean p = classes.get(position);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated from address_item on every call and filled with the class
			// name.
			View view = inflater.inflate(R.layout.address_item, null);
			TextView name = (TextView) view.findViewById(R.id.address_name);
			name.setText(p.getCname());
			return view;
		}
	}
}

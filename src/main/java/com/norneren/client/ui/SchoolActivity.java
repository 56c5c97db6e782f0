/*
 * Lists the schools of one district, passed in as the "did" and "dname" extras, and returns the
 * chosen one to the caller with result code 4. QueryDataTask fetches the list in the background
 * through getSchools, and handler replaces schools on the main thread before updateListView
 * refreshes the title and list. The adapter reads schools directly, so every change must go
 * through that field and be followed by a refresh. Schools added in AddSchoolActivity come back
 * through onActivityResult and are appended locally.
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
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.SchoolBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolActivity extends LemiActivity {
	private ListView listview;
	private ProvinceAdapter adapter;
	/**
	 * Read by the adapter and the click listener; replaced whole by handler and appended to by
	 * onActivityResult; starts empty.
	 */
	private List<SchoolBean> schools = new ArrayList<SchoolBean>();
	private String did,dname;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school);
		did = this.getIntent().getStringExtra("did");
		dname = this.getIntent().getStringExtra("dname");
		setBackEvent();
		setAddEvent();
		setListViewEvent();
		// If the network check fails, no query or gestures are set up, and the list stays empty
		// with the title unchanged.
		if(checkNetState()){
			setGuestureEvent(this, R.id.parentframe);
			setGuestureEvent(this, R.id.province_listview);
			
			showProgress(this, "正在刷新数据...");
			new QueryDataTask().execute();			
		
		}
	}
	
	private void setAddEvent(){
		Button add = (Button) findViewById(R.id.school_add);
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SchoolActivity.this,AddSchoolActivity.class);
				intent.putExtra("did", did);
				intent.putExtra("dname", dname);
				// Request code 1; onActivityResult looks only at the result code.
				startActivityForResult(intent,(1));
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.enter_righttoleft);
			}
		});
	}
	
	private void setListViewEvent(){
		adapter=new ProvinceAdapter();
		listview = (ListView) findViewById(R.id.province_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list the adapter drew, so the tapped row maps straight
				// to its SchoolBean.
				SchoolBean p = schools.get(position);
				Intent i=new Intent();
				i.putExtra("sid", p.getId());
				i.putExtra("sname", p.getSname());
				// Result code 4 carries "sid" and "sname"; onBackPressed then closes this screen.
				setResult(4,i);
				onBackPressed();
			}
		});
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is hidden first, so it goes away even if the cast below fails.
			hideProgress();
			super.handleMessage(msg);
			try{
				// msg.what is not checked; any message's obj is taken as the new list.
				schools = (List<SchoolBean>) msg.obj;
				updateListView();
			}catch(Exception ex){
				LogUtil.d("lemi", "school", ex);
			}
		}
	};
	
	private void updateListView(){
		// An empty list hides the ListView and asks the user to add a school to district dname.
		if(schools.isEmpty()){
			setItemText(R.id.school_title, "请先将所在的学校加入到" + dname);
			listview.setVisibility(View.GONE);
		}else{
			setItemText(R.id.school_title, "请选择所在的学校");
			listview.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 查询学校列表
	 * @param tid
	 * @param did
	 * @return
	 */
	private List<SchoolBean>  getSchools(String tid,String did) {
		// Always returns a list, never null: a send failure, a non-zero code or a parse error
		// yields an empty or partly filled list.
		List<SchoolBean> dels = new ArrayList<SchoolBean>();
		
		JsonRequest req = new JsonRequest();
		// Sends cmd 24, action 1 with the given tid and did and the app's cid.
		req.put("cmd", "24");
		req.put("action", "1");
		req.put("tid", tid);
		req.put("cid", this.getApp().getCid());
		req.put("did", did);
		String content = null;
		try {
			content = sendRequestToServer(this, req);
		} catch (Exception e) {
			LogUtil.d("lemi", "doquery", e);
		}
		
	
		// content stays null when sending threw, and parsing is then skipped.
		if(!Util.isBlank(content)){
			try{
				JSONObject json = new JSONObject(content);
				// Only a response with code 0 is read; each element of "body" becomes one
				// SchoolBean.
				if(json.getInt("code")==0){
					JSONArray os = json.getJSONArray("body");
					for (int i = 0; i < os.length(); i++) {
						JSONObject o = os.getJSONObject(i);
						SchoolBean bean = new SchoolBean(o);
						dels.add(bean);
					}
				}
				
			}catch(JSONException e){
				LogUtil.d("mx", e);
				
			}catch(Exception e){
				LogUtil.d("mx", e);
			}
		}
		return dels;
	}	
	
	@Override
	protected void onActivityResult(int requestCode,int result,Intent data)
	{
		// Only result code 1 appends a school, and that path needs a non-null data Intent. The
		// list is refreshed for every result, including a cancel.
		if(1==result){
			String id = data.getStringExtra("sid");
			String name = data.getStringExtra("sname");
			SchoolBean sb = new SchoolBean(id,name);
			schools.add(sb);
		}
		super.onActivityResult(requestCode, result, data);
		updateListView();
	}
	
	
	// 适配器实现
	class ProvinceAdapter extends BaseAdapter 
	{
		private LayoutInflater inflater;

		/**
		 * Count and items come straight from schools, and the item id is just the position.
		 */
		public int getCount() {
			return schools.size();
		}

		public Object getItem(int position) {
			return schools.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			SchoolBean p = schools.get(position);
			inflater = (LayoutInflater) SchoolActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.address_item, null);
			TextView name = (TextView) view.findViewById(R.id.address_name);
			name.setText(p.getSname());
			return view;
		}
	}
	
	/**
	 * Queries with tid "0" and posts the list to handler as what 1; an exception is only logged,
	 * leaving the progress dialog shown.
	 */
	class QueryDataTask extends AsyncTask<Void,Void,Void>{
		@Override
		protected Void doInBackground(Void... params) {
			try{
				List<SchoolBean> list = getSchools("0",did);
				Message mess = handler.obtainMessage();
				mess.what = 1;
				mess.obj = list;
				handler.sendMessage(mess);
			}catch(Exception ex){
				LogUtil.d("callout", "send", ex);
			}
			return null;
		}
	}
}

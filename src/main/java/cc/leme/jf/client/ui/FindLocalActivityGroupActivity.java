/*
 * Shows activity types grouped by category for the city the user picked, and lets the user open
 * one detail type in FindActivityActivity. On create it restores the saved city from local
 * storage. If the network is up, it starts a SendDataTask. That task runs doTask off the main
 * thread and posts the raw response to the handler, which calls doResult, then showData, parseRows
 * and initList. infoRows is shared between parseRows and ExpandableAdapter. City selection chains
 * the province picker and the city picker through onActivityResult, which saves the choice under
 * the same keys showCity reads.
 */
package cc.leme.jf.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.GroupInfo;

import com.jf.component.xlistview.XListView;
import com.norneren.client.R;
import com.norneren.client.service.DBparam;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.CityActivity;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.ProvinceActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindLocalActivityGroupActivity extends LemiActivity implements XListView.IXListViewListener {
	/**
	 * TAG is passed to showLocalData on start. With the app cid appended, it is also the key under
	 * which showData stores the last non-empty response.
	 */
	private String TAG="FindLocalActivityGroupActivity";
	private ExpandableListView listView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String did;
	private String pid;
	/**
	 * Set from local storage or the city picker. Null means no city, and both doQuery and the
	 * child click handler then send "0".
	 */
	private String cityid;
	private String dname;
	private String pname;
	private String cname;
	/**
	 * Replaced whole by each parseRows call and read directly by ExpandableAdapter, so initList
	 * must build a new adapter after every parse.
	 */
	private List<GroupInfo> infoRows;
			
	/**
	 * Created during field setup on the thread that builds the activity, the main thread. doResult
	 * and the view work it triggers therefore run there, even though doTask posts from a worker
	 * thread.
	 */
	private Handler hand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				doResult(msg);									
			} catch (Exception ex) {
				LogUtil.d("mx", "parents handle", ex);
			}
		}
	};
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localactivitygroup);
		setBackEvent();
		listView = (ExpandableListView) findViewById(R.id.listview);		
		initImageOptions();		
		
		showLocalData(TAG);
		
		// showCity runs before the task starts so that cityid is already restored when doQuery
		// reads it.
		showCity();		
		setCityEvent();
		// With no network nothing is requested, and the screen keeps only what showLocalData put
		// up.
		if (checkNetState()){
			showProgress(true);
			new SendDataTask("1").execute();
		}
	}
	
	private void showCity(){
		// The keys carry the app cid so each account keeps its own city. Id and name are read
		// separately, so either can be restored without the other.
		String cid=loadLocalData("FIND_CHANNEL_CID"+getApp().getCid(), null);
		String cityname=loadLocalData("FIND_CHANNEL_CNAME"+getApp().getCid(), null);
		if (cid!=null)
		cityid=cid;
		
		if (cityname!=null){
			cname=cityname;
			setItemText(R.id.tvcity, cname);
		}
	}
	
	/**
	 * 设置城市选择事件
	 */
	private void setCityEvent(){
		View tvcity=findViewById(R.id.tvcity);
		tvcity.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {	
				Intent intent = new Intent(FindLocalActivityGroupActivity.this, ProvinceActivity.class);
		        	// Request code 1. The province picker answers with result 105, which
		        	// onActivityResult turns into the city picker.
		        	startActivityForResult(intent, 1);
		        	overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
			}
		});
	}
	
	/**
	 * 初始化图片参数
	 */
	private void initImageOptions() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}	
	
	/**
	 * Runs on the SendDataTask worker thread and blocks in sendRequestToServer. Only opertype "1"
	 * builds a request; for any other value nothing is posted. The opertype must be a digit string
	 * because it becomes msg.what.
	 */
	private void doTask(String opertype){
		JsonRequest request = null;
		if ("1".equals(opertype))
			request=doQuery();
				
		Message mess = hand.obtainMessage();
		mess.what = Integer.parseInt(opertype);
		if (request == null) {
			LogUtil.d("doparents", "request null");
		} else {
			String content = null;
			try {
				content = sendRequestToServer(this,
						request);
			} catch (Exception e) {
				LogUtil.d("lemi", "doquery", e);
			}
			// content stays null when sending threw, and doResult shows that as a refresh failure.
			mess.obj = content;
			hand.sendMessage(mess);
		}	
	}
	
	/**
	 * Query for the current account's cid and the selected city, with "0" standing for no city.
	 */
	private JsonRequest doQuery(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("action", "3");
		if (cityid != null) {
			req.put("cityid", cityid);
		} else {
			req.put("cityid", "0");
		}
		return req;		
	}
	
	private void doResult(Message msg) {
		// Progress is hidden first so the spinner clears even when the network check fails or the
		// response is null.
		showProgress(false);
		if (checkNetState()){
			switch (msg.what) {
			case 1:
				if (msg.obj == null) {
					showDialogOne(this, "提示信息", "刷新数据失败");
					return;
				}
				String response = (String) msg.obj;
				showData(response);				
				break;			
			}
		}
	}
	
	/**
	 * 解析数据
	 * @param ja
	 */
	public void parseRows(JSONArray ja){
		// A fresh list on every call, so parseRows(null) leaves infoRows empty and initList shows
		// the empty-list message.
		infoRows = new ArrayList<GroupInfo>();
		if (ja!=null){
			// The counter spans all groups. If the first type has 2 details they get ids "1" and
			// "2", and a second type with 3 details gets "3", "4" and "5". Each child's typeid is
			// copied from its parent's ptid.
			int index = 1;		
			for ( int i = 0;i < ja.length();i++ ){
				try {
					JSONObject json = ja.getJSONObject(i);			
					GroupInfo groupInfo = new GroupInfo(json.getString("activitytype"));
					if(json.has("detailtype")){
						JSONArray ja2 = json.getJSONArray("detailtype");	
						if(ja2!=null&&ja2.length()>0){
							List<Map<String,Object>> childList = new ArrayList<Map<String,Object>>();
							for(int j=0;j<ja2.length();j++){
								JSONObject json2 = ja2.getJSONObject(j);	
								Map<String,Object> hash2 = new HashMap<String,Object>();	
								hash2.put("id", index++ + "");
								hash2.put("typeid", json.getString("ptid"));
								hash2.put("dtid", json2.getString("dtid"));
								hash2.put("title", json2.getString("activitytypedetail"));
								childList.add(hash2);
							}
							groupInfo.setChildList(childList);
						}
					}
					infoRows.add(groupInfo);
				} catch (Exception ex) {
					LogUtil.d("lemi", "train", ex);
				}
			}	
		}
	}
	
	
	
	private void initList() {
		LogUtil.d("parents", "" + infoRows.size());
		ExpandableAdapter adapter=new ExpandableAdapter(this,this);
		listView.setAdapter(adapter);
		if (infoRows == null || infoRows.isEmpty()){
			Util.setEmptyListItemVisible(this, "抱歉，没有查询到数据");
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			RelativeLayout layout=(RelativeLayout)findViewById(R.id.empty_list_item);
			layout.setVisibility(View.GONE);
			// The count is read right after setAdapter, while every group of the new adapter is
			// still collapsed, so it fixes the group positions the loop expands.
			int count = listView.getCount();
			for(int i=0; i<count; i++)
			     listView.expandGroup(i);	
		}
	}
	
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			String code = jo.getString("code");
			// Any code other than "0" returns silently, leaving the list and the cache as they
			// were.
			if ("0".equals(code)) {				
				JSONArray ja = jo.getJSONArray("body");
				
				if(ja.length()>0){		
					parseRows(ja);
					// Only non-empty bodies are cached, so an empty result never overwrites the
					// last good response.
					saveToData(TAG+getApp().getCid(), response);
				} else {
					parseRows(null);
				}
				
				initList();
				
			} else 
				return;

		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}
	
	/**
	 * Group rows show the activity type name and child rows show one detail type each. Every
	 * lookup indexes straight into infoRows.
	 */
	private class ExpandableAdapter extends BaseExpandableListAdapter { 
    	private Context context = null;    	
    	LayoutInflater layoutInflater;
    	Activity activity;
        public ExpandableAdapter(Activity activity,Context context) { 
        	this.activity=activity;
        	layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        	this.context = context; 
        } 
        public Object getChild(int groupPosition, int childPosition) { 
            return infoRows.get(groupPosition).getChildList().get(childPosition); 
        } 
        public long getChildId(int groupPosition, int childPosition) { 
        	return childPosition;
        } 
        public int getChildrenCount(int groupPosition) {
        	return infoRows.get(groupPosition).getChildList().size();
        } 

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) { 
        	// 接收传过来的参数 
    	    @SuppressWarnings("unchecked")
			final Map<String, Object> childMap = infoRows.get(groupPosition).getChildList().get(childPosition);
            // A new view is inflated on every call; convertView is not reused.
            View view = layoutInflater.inflate(R.layout.activity_type_detail_item, null);
            TextView tv= (TextView)view.findViewById(R.id.chats_view_name);
            if (tv!=null){
            	tv.setText(childMap.get("title").toString());
            }
            final String ptid=childMap.get("typeid").toString();
			final String dtid=childMap.get("dtid").toString();
			final String title=childMap.get("title").toString();
            view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// getIntent() is the intent that started this screen, so its extras travel on
					// to FindActivityActivity together with the ones added here.
					Intent intent=getIntent();
					intent.setClass(activity, FindActivityActivity.class);
					intent.putExtra("ptid", ptid);
					intent.putExtra("dtid", dtid);
					intent.putExtra("title", title);
					if (cityid!=null)
					 intent.putExtra("cityid", cityid);
					else 
						 intent.putExtra("cityid", "0");
					 // The city name is whatever the tvcity label shows, which showCity and
					 // onActivityResult set together with cityid.
					 intent.putExtra("cityname", getItemText(R.id.tvcity));
					startActivity(intent);
				}
            	
            });
            return view;  
        } 
        public Object getGroup(int groupPosition) { 
        	return infoRows.get(groupPosition);
        } 
        public int getGroupCount() { 
        	return infoRows.size();
        } 
        /**
         * Group and child ids are their positions, so they stay stable only while infoRows is
         * unchanged.
         */
        public long getGroupId(int groupPosition) { 
        	 return groupPosition; 
        } 
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) { 
            String string = infoRows.get(groupPosition).getName(); 
            View view =LayoutInflater.from(context).inflate(R.layout.activity_type_item,null); 
            TextView textView = (TextView) view.findViewById(R.id.chats_view_name); 
            textView.setText(string); 

            return view; 
        } 
        public boolean hasStableIds() { 
            return true; 
        } 
    	@Override
    	public boolean isChildSelectable(int groupPosition, int childPosition) {
    		return true;
    	}   
    } 
	 
	 
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		imageLoader.stop();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key release is consumed: the screen finishes and the image memory cache is
		// cleared, and returning true keeps super from handling it.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			imageLoader.clearMemoryCache();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private class SendDataTask extends
	AsyncTask<Void, Void, Void> {
			private String opertype;

			public SendDataTask(String opertype) {
				this.opertype = opertype;
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					doTask(opertype);
				} catch (Exception ex) {
					LogUtil.d("login", "send", ex);
				}
				return null;
			}
	}

	/* (non-Javadoc)
	 * @see com.jf.component.xlistview.XListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		// Re-runs the same query as onCreate, using whatever cityid is current.
		showProgress(true);
		new SendDataTask("1").execute();		
	}

	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * Province picker returns resultCode 105 with pid and chains into the city picker. The city
	 * picker returns 107 and the choice is saved. resultCode 0 does nothing and skips super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (resultCode == 0) {			
		}else{			
			if (105 == resultCode) {
			pid = data.getStringExtra("pid");
			pname = data.getStringExtra("pname");
			Intent intent = new Intent(this, CityActivity.class);
	        	intent.putExtra("pid", pid);
	        	startActivityForResult(intent, 2);
	        	overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
			}

			if (107 == resultCode) {				
				// Saved under the same keys showCity reads, so the choice survives a restart. The
				// list itself is not reloaded here.
				cityid = data.getStringExtra("cid");
				cname = data.getStringExtra("cname");
				setItemText(R.id.tvcity, cname);
				saveToData("FIND_CHANNEL_CID"+getApp().getCid(), cityid);
				saveToData("FIND_CHANNEL_CNAME"+getApp().getCid(), cname);
			}					
			// Result 3 only records did and dname.
			if (3 == resultCode) {				
				did = data.getStringExtra("did");
				dname= data.getStringExtra("dname");				
			}					
			
			super.onActivityResult(requestCode, resultCode, data);		
		}
	}
}

/*
 * Loads a step-count ranking for the current account and lists it with a progress bar per person.
 * onCreate, or a pull-to-refresh, starts SendDataTask. Its worker thread runs doTask, which sends
 * the query and posts the response to the main-thread handler. doResult then stops the spinners
 * and passes the response to showData. showData parses and sorts the rows into infoRows, caches
 * the response, and rebuilds the list through initList and BlacknumberListAdapter.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.jf.component.xlistview.XListView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindSportActivity extends LemiActivity implements XListView.IXListViewListener {
	private String TAG="FindSportActivity";
	/**
	 * Replaced by each showData call; the adapter built in initList holds this same list.
	 */
	public List<HashMap<String,String>> infoRows;
	private XListView listView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
			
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
		setContentView(R.layout.findsport);
		setBackEvent();
		listView = (XListView) findViewById(R.id.listview);		
		// Pull gestures call onRefresh and onLoadMore on this activity. onLoadMore has an empty
		// body.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		initImageOptions();		
		showLocalData(TAG);
		if (checkNetState()){
			showProgress(true);
			new SendDataTask("1").execute();
		}
	}
	
	/**
	 * 初始化图片参数
	 */
	private void initImageOptions() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}	
	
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
			mess.obj = content;
			hand.sendMessage(mess);
		}	
	}
	
	/**
	 * Ranking query keyed only by the account's cid; unlike the activity-group screen, no city is
	 * sent.
	 */
	private JsonRequest doQuery(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "57");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("action", "1");
		req.put("checkway", "3");		
		return req;		
	}
	
	private void doResult(Message msg) {
		showProgress(false);
		// onLoad runs right after progress is hidden, so the pull-to-refresh header stops even on
		// a failed or offline response.
		onLoad();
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
	 * @return
	 */
	public List<HashMap<String,String>> parseRows(JSONArray ja){
		// Returns a new list; a null array gives an empty one. Entries missing rank, nickname or
		// steps are logged and skipped.
		List<HashMap<String,String>> listvalue=new ArrayList<HashMap<String,String>>();
		 HashMap<String,String> hash;
		if (ja!=null){
			for ( int i = 0;i < ja.length();i++ ){
				try {
					JSONObject json = ja.getJSONObject(i);
					
					hash = new HashMap<String,String>();		
					hash.put("id", json.getString("rank"));
					hash.put("name", json.getString("nickname"));
					hash.put("steps", json.getString("steps"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "sport", ex);
				}
			}	
			if(!listvalue.isEmpty()){
				Collections.sort(listvalue,new Comparator<HashMap<String,String>>(){

					@Override
					public int compare(HashMap<String, String> object1,
							HashMap<String, String> object2) {
						// 名次为数字字符串，先比较长度以按数值排序
						String id1 = object1.get("id");
						String id2 = object2.get("id");
						// For example, "9" against "10" gives 1 - 2 = -1, so 9 sorts first. "12"
						// against "15" have equal lengths and fall through to a char-wise compare.
						// Ranks must be non-null.
						if (id1.length() != id2.length()) {
							return id1.length() - id2.length();
						}
						return id1.compareTo(id2);
					}
					
				});
			}
		}
		return listvalue;
	}
	
	
	
	private void initList() {
		LogUtil.d("parents", "" + infoRows.size());
		// from/to map only "id" to tv_no, but getView below fills all three text fields itself.
		ListAdapter adapter = new BlacknumberListAdapter(this,
				infoRows ,R.layout.findsportitem, new String[] {"id"},
				new int[] {R.id.tv_no});
		
		listView.setAdapter(adapter);
		// Scrolls to the last row, which is the highest rank number after sorting. With an empty
		// list this passes -1.
		listView.setSelection(adapter.getCount() - 1);
		if (infoRows == null || infoRows.isEmpty()){
			Util.setEmptyListItemVisible(this, "抱歉，没有查询到数据");
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			RelativeLayout layout=(RelativeLayout)findViewById(R.id.empty_list_item);
			layout.setVisibility(View.GONE);
		}
	}
	
	
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			String code = jo.getString("code");
			if ("0".equals(code)) {				
				JSONArray ja = jo.getJSONArray("body");
				
				if(ja.length()>0){		
					infoRows = parseRows(ja);
					saveToData(TAG+getApp().getCid(), response);
				} else {
					infoRows = parseRows(null);
				}
				
				initList();
				
			} else 
				return;

		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}
	
	/**
	 * Keeps its own reference to the row list so getView can read every field, not only the one
	 * bound through from/to.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every field is overwritten below, so no stale text
			// remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.findsportitem, null);
			}
			setItemText(convertView, R.id.tv_no, String.valueOf((String) data.get(position).get("id")));	
			setItemText(convertView, R.id.tv_name, (String) data.get(position).get("name"));				
			setItemText(convertView, R.id.tv_steps, (String) data.get(position).get("steps"));
			// steps must be an integer string; otherwise parseInt throws out of getView uncaught.
			int steps=Integer.parseInt((String) data.get(position).get("steps"));
			ProgressBar pb=(ProgressBar)convertView.findViewById(R.id.pb2);
			// Progress is steps as a percentage of 10000, multiplied before dividing. 2500 gives
			// 25 and 10000 gives 100, while 99 gives 0 under integer division.
			pb.setProgress(steps*100/10000);			
			return convertView;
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


	/**
	 * Stops both XListView spinners and sets the refresh time label.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	/* (non-Javadoc)
	 * @see com.jf.component.xlistview.XListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		// Repeats the onCreate query; doResult ends the refresh through onLoad.
		showProgress(true);
		new SendDataTask("1").execute();		
	}

	@Override
	public void onLoadMore() {
		
	}
	
}

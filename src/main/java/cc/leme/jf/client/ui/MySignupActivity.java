/*
 * Shows the user's sign-ups as a pull-to-refresh list and opens a detail screen for a tapped
 * entry. onCreate calls showLocalData and then, if the network is available, fetchData, which
 * sends the query from doQuery through the app's Volley queue. The response goes to showData,
 * which parses the body with parseRows into infoRows, stores the raw JSON under a key built from
 * TAG and the current cid, and rebuilds the list through initList and the inner adapter. infoRows
 * is the shared state: the adapter renders it, and the item click handler reads actiontype and
 * actionid from it by position.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.component.xlistview.XListView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySignupActivity extends LemiActivity implements XListView.IXListViewListener {
	private String TAG = "MySignupActivity";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private XListView listView;
	private DisplayImageOptions options;

	/**
	 * Replaced as a whole by showData on each successful response and null until then, so item
	 * clicks and initList rely on showData having run.
	 */
	public List<HashMap<String, String>> infoRows;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysignup);
		setBackEvent();
		listView = (XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		setItemClickEvent();
		initImageOptions();
		// Runs before the network check, so it is called even when checkNetState reports no
		// connection.
		showLocalData(TAG);
		if(checkNetState()){
			fetchData();
		}
	}
	
	private void fetchData(){
		showProgress(true);

		JSONObject jsonRequest = doQuery().getJsonObject();
		LogUtil.d(TAG, jsonRequest.toString());
		// A non-null body given without a method makes Volley send a POST. Both listeners hide the
		// progress and call onLoad, so the refresh header stops whether the request succeeds or
		// fails; only success reaches showData.
		JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient",
				jsonRequest,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						onLoad();
						showData(response.toString());
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						onLoad();
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(req);
		
	}
	
	private void setItemClickEvent(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,long id) {
				// When a header row sits above the data, pos counts it while id, from
				// SimpleAdapter's getItemId, is the data index: pos 1 with id 0 gives position 0.
				// With no header, pos equals id and is used as is.
				int position = pos > id ? pos - 1 : pos;
				LogUtil.d("findactivity", "tag clicked:" + view.getTag());
				Intent intent = null;
				// actiontype "0" opens the activity detail screen; any other value, null included,
				// opens the education detail screen. Either screen receives actionid under the
				// "id" extra.
				if("0".equals(infoRows.get(position).get("actiontype"))){
					intent = new Intent(MySignupActivity.this, FindActivityDetailActivity.class);
				} else {
					intent = new Intent(MySignupActivity.this, FindEducationDetailActivity.class);
				}
				intent.putExtra("id", infoRows.get(position).get("actionid"));
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});
		
	}
	
	private void initImageOptions(){
		// Images are cached in memory and on disk, and EXIF orientation is applied when decoding.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	}
	
	private JsonRequest doQuery(){
		// Builds a fixed query in which only cid varies; it is read from the app on every call.
		JsonRequest request = new JsonRequest();
		request.put("cmd", "70");
		request.put("action", "1");
		request.put("tid", "0");
		request.put("cid", getApp().getCid());
		request.put("actiontype", "2");
		return request;
	}
	
	/**
	 * Turns each JSON row into a map of eleven string fields. A row missing any of these keys
	 * throws in getString and is logged and skipped, so the result can be shorter than rows. A
	 * null rows argument yields an empty list.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray rows){
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hash;
		if(null!=rows){
			for (int i=0; i < rows.length(); i++) {
				try {
					JSONObject row = rows.getJSONObject(i);
					hash = new HashMap<String, String>();
					hash.put("id", row.getString("id"));
					hash.put("actionid", row.getString("actionid"));
					hash.put("actiontype", row.getString("actiontype"));
					hash.put("num", row.getString("num"));
					hash.put("opertime", row.getString("opertime"));
					hash.put("photourl", row.getString("photourl"));
					hash.put("price", row.getString("price"));
					hash.put("reservemobile", row.getString("reservemobile"));
					hash.put("reservename", row.getString("reservename"));
					hash.put("title", row.getString("title"));
					hash.put("usertype", row.getString("usertype"));
					listvalue.add(hash);
				} catch (Exception e) {
					LogUtil.d("activity", e);
				}
			}
			//按照id倒序
			if(!listvalue.isEmpty()){
				// Sorts by id in descending order using String comparison, so ids are ordered by
				// characters rather than by number: "9" comes before "10" because '9' is greater
				// than '1'.
				Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
					@Override
					public int compare(HashMap<String, String> m1,
							HashMap<String, String> m2) {
						return m2.get("id").compareTo(m1.get("id"));
					}
				});
			}
		}
		return listvalue;
	}
	
	private void initList(){
		LogUtil.d("parents", infoRows.size() + "");
		// A new adapter is built on every call, so each refresh replaces the whole list rather
		// than appending to it.
		ListAdapter adapter = new BlacknumberListAdapter(this, infoRows, 
				R.layout.localactivityitem,new String[]{"id"}, 
				new int[]{R.id.tv_id});
		listView.setAdapter(adapter);
		// With rows, the list is shown and the empty placeholder hidden; with none, Util shows the
		// placeholder with a message and the list is hidden.
		if(null!=infoRows&&!infoRows.isEmpty()){
			listView.setVisibility(View.VISIBLE);
			RelativeLayout empty_item = (RelativeLayout) this.findViewById(R.id.empty_list_item);
			empty_item.setVisibility(View.GONE);
		}else{
			Util.setEmptyListItemVisible(MySignupActivity.this, "抱歉，没有查询到本地的数据");
			listView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Renders each row map with the mysignupitem layout and reuses recycled rows through a
	 * ViewHolder stored as the view's tag.
	 */
	private final class BlacknumberListAdapter extends SimpleAdapter{
		private LayoutInflater inflater;
		private List<? extends Map<String, ?>> data;
		
		public BlacknumberListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE );	
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout once and caches its child views in the holder. A
			// recycled row takes the holder from its tag, and on that path the image loader's
			// memory cache is cleared.
			if (convertView == null) {				
				convertView = getLayoutInflater().inflate(R.layout.mysignupitem, parent, false);
				holder = new ViewHolder();
				holder.logo = (ImageView)convertView.findViewById(R.id.iv_logo); 
				holder.name = (TextView)convertView.findViewById(R.id.tv_name); 
				holder.time = (TextView)convertView.findViewById(R.id.tv_time); 
				holder.price = (TextView)convertView.findViewById(R.id.tv_privce); 
				holder.nums = (TextView)convertView.findViewById(R.id.tv_actionlognum); 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				imageLoader.clearMemoryCache();
			}
			showImage(convertView,R.id.iv_logo,(String)data.get(position).get("photourl"),
					options);
			holder.name.setText((String)data.get(position).get("title"));
			String signupTime = (String)data.get(position).get("opertime");
			// Shows only the first 19 characters of opertime.
			holder.time.setText(signupTime.substring(0, 19));
			String price = "0.00";
			try{
				price = (String)data.get(position).get("price");
			}catch(Exception e){
				LogUtil.d(TAG,e);
			}
			// Shows the price with a currency prefix. The label below it is fixed text and is not
			// taken from the num field.
			holder.price.setText("¥ "+ price);
			holder.nums.setText("已报名 ");
			return convertView;
		}
		private class ViewHolder {
			public ImageView logo;
			public TextView name;
			public TextView time;
			public TextView price;
			public TextView nums;
		}
	}
	
	@Override
	protected void showData(String jsondata) {
		try {
			JSONObject jsonObj = new JSONObject(jsondata);
			// Only a response whose code is "0" updates the list. Any other code, or a parse
			// error, is logged or ignored and leaves the current rows in place.
			if("0".equals(jsonObj.getString("code"))){
				JSONArray rows = jsonObj.getJSONArray("body");
				// The raw JSON is saved only when body has rows, so an empty answer clears the
				// screen but keeps the last stored copy.
				if(rows.length()>0){
					infoRows = parseRows(rows);
					saveToData(TAG+getApp().getCid(),jsondata);
				}else{
					infoRows = parseRows(null);
				}
				initList();
			}
		} catch (Exception e) {
			LogUtil.d("showData", e);
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		imageLoader.stop();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// On release of the back key this finishes the activity, clears the image memory cache and
		// returns true, so the default handling does not also run.
		if (KeyEvent.KEYCODE_BACK == keyCode){
			this.finish();
			imageLoader.clearMemoryCache();
			return true;
		}
		else{
			return super.onKeyUp(keyCode, event);
		}
	}

	private void onLoad() {
		// Called from both Volley listeners so the pull header and footer stop either way; the
		// refresh time is set to a fixed text.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		fetchData();
		
	}

	@Override
	public void onLoadMore() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records the analytics event on every resume, including returns from the detail screens.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.my_apply);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

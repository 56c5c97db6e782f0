/*
 * Shows the current account's library borrowing records in a pull-to-refresh list. onCreate first
 * renders any response cached under a per-account key, then, when the network is up, fetchData
 * posts the query built by doQuery through the app's Volley queue. A successful reply goes to
 * showData, which checks the result code, turns the body array into sorted row maps with parseRows
 * and rebuilds the list through initList. BlacknumberListAdapter formats each row's borrow and
 * return times. onLoad ends the list's refresh animation on both success and failure.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.norneren.client.ui.LibrarySearchActivity;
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

public class LibraryActivity extends LemiActivity implements XListView.IXListViewListener{

	private XListView listView;
	/**
	 * Rows built by parseRows, each with borrowdate, returndate, bookname and stuname keys; the
	 * adapter reads this same list.
	 */
	public List<HashMap<String, String>> infoRows;
	
	/**
	 * Starts as a prefix; onCreate appends the account id so each account gets its own local cache
	 * key.
	 */
	private String TAG = "library";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_library);
		setBackEvent();
		listView = (XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		setNewEvent();
		// This must come before showLocalData so the cached response is looked up under the
		// per-account key.
		TAG = TAG+getApp().getCid();

		// Cached data is drawn first, so the list is filled even when the check below finds no
		// network.
		showLocalData(TAG);
		if(checkNetState()){
			fetchData();
		}
	}
	
	/**
	 * Success and error callbacks both hide the progress indicator and call onLoad, so a
	 * pull-to-refresh never stays spinning; only success touches the list.
	 */
	private void fetchData(){
		showProgress(true);
    	JsonRequest jobs = doQuery();
				
		JSONObject entity = jobs.getJsonObject();
    	LogUtil.d(TAG, entity.toString());
    	JsonObjectRequest req = new JsonObjectRequest("http://server.example/jsonclient", entity, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	LogUtil.d(TAG, response.toString());
            	showProgress(false);
            	onLoad();
            	showData(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	showProgress(false);
            	onLoad();
               LogUtil.d(TAG, error);
            }
        });
       	getApp().addToRequestQueue(req);
	}

	private void setNewEvent() {
		Button back = (Button) findViewById(R.id.btn_new);
		back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(LibraryActivity.this, LibrarySearchActivity.class);
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});
	}

	/**
	 * The date window spans a full century, so one query returns the whole history and there is no
	 * paging.
	 */
	private JsonRequest doQuery(){
		JsonRequest jobs = new JsonRequest();
		jobs.put("cmd", "51");
		jobs.put("action", "2");
		jobs.put("datetime", "2000-01-01");
		jobs.put("datetime1", "2099-01-01");
		// Falls back to tid "0" when no current child is selected or the child has no tid, and to
		// an empty sid when there is no child.
		jobs.put("tid", getApp().getCurChild()==null||getApp().getCurChild().getTid()==null?"0":getApp().getCurChild().getTid());
		jobs.put("cid", getApp().getCid()); 
		jobs.put("sid", getApp().getCurChild()==null?"":getApp().getCurChild().getSchoolid());
		return jobs;	
	}
	
	/**
	 * Returns an empty list, never null, for null input; entries missing borrowdate, bookname or
	 * nickname throw inside the loop, are logged and skipped, so one bad entry does not drop the
	 * rest.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja){
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String,String>>();
		
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
		          try {
		        	JSONObject json = ja.getJSONObject(i);
		        	HashMap<String, String> hash = new HashMap<String, String>();
		        	hash.put("borrowdate", json.getString("borrowdate"));
		        	// A missing return date becomes a single space, which the adapter's length
		        	// test later shows as a blank line.
		        	if (json.has("returndate"))
		        		hash.put("returndate", json.getString("returndate"));
		        	else
		        		hash.put("returndate",  " ");
		        	hash.put("bookname", json.getString("bookname"));
		        	hash.put("stuname", json.getString("nickname"));
		        	listvalue.add(hash);
		          } catch (Exception ex) {
		          	LogUtil.d("lemi", "library", ex);
		          }
			}
			if (!listvalue.isEmpty()) {
				// newest borrow date first
				Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
					
					@Override
					public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
						
						// Compares timestamp strings character by character with the arguments
						// swapped, so zero-padded "yyyy-MM-dd hh:mm:ss" values come out newest
						// first.
						return object2.get("borrowdate").compareTo(object1.get("borrowdate"));
					}
				});
			}
			return listvalue;
		}
		return listvalue;
	}

	private void initList() {
		LogUtil.d("library", ""+infoRows.size());
		// The from/to mapping only covers opertime; the overridden getView fills every text view
		// itself.
		ListAdapter content = new BlacknumberListAdapter(this, infoRows, R.layout.sc_libraryitem, new String[]{"opertime"}, new int[]{R.id.tv_opertime});
        listView.setAdapter(content);
        // After the newest-first sort, this scrolls to the last row, the oldest borrow.
        listView.setSelection(content.getCount()-1);
        
        // An empty result swaps the list for the empty-list placeholder, and any result hides it
        // again.
        if (infoRows == null || infoRows.isEmpty()) {
			Util.setEmptyListItemVisible(this, "抱歉，没有查询到数据");
			listView.setVisibility(View.INVISIBLE);
		}else {
			listView.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.empty_list_item)).setVisibility(View.GONE);
		}
	}

	/**
	 * Only result code "0" changes the screen; any other code leaves the current list as it is,
	 * and parse errors are logged and dropped.
	 */
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			if ("0".equals(jo.getString("code"))) {
				// A non-empty body is parsed and the raw response saved for the next launch; an
				// empty or missing body clears the list without saving.
				if (jo.has("body") && jo.getJSONArray("body").length()>=1) {
					JSONArray ja = jo.getJSONArray("body");
					 infoRows = parseRows(ja);
					saveToData(TAG+getApp().getCid(), response);
				} else {
					infoRows = parseRows(null);
				}
				
				initList();
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}
	/**
	 * Ends both the pull-down and pull-up animations and labels the last refresh time as just now.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	/**
	 * A pull-down refresh re-runs the full query rather than fetching only new rows.
	 */
	public void onRefresh() {
		fetchData();
	}

	public void onLoadMore() {
		
	}
	/**
	 * SimpleAdapter subclass whose getView builds each row from the map keys itself, keeping its
	 * own reference to the row list for that.
	 */
	private final class BlacknumberListAdapter extends
			SimpleAdapter {
		private List<? extends Map<String, ?>> data;
		private LayoutInflater inflater;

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
			// Recycled row views carry their ViewHolder in the tag, so findViewById runs only when
			// a row is first inflated.
			ViewHolder vHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.sc_libraryitem, parent, false);
				vHolder = new ViewHolder();
				vHolder.opertime = (TextView) convertView
						.findViewById(R.id.tv_opertime);
				vHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				vHolder.content1 = (TextView) convertView
						.findViewById(R.id.tv_content1);
				vHolder.stuname = (TextView) convertView
				.findViewById(R.id.tv_stuname);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			
			String opertime = (String) data.get(position).get("borrowdate");
			String weekname = Util.strToWeekday(opertime,"yyyy-MM-dd hh:mm:ss");
			vHolder.stuname.setText("学生姓名:  "+(String) data.get(position).get("stuname"));
			// borrowdate must be at least 19 characters; substring(5, 19) on "yyyy-MM-dd hh:mm:ss"
			// drops the year and leaves "MM-dd hh:mm:ss" after the weekday name.
			vHolder.opertime.setText("借阅时间:  "+weekname+"  "+opertime.substring(5, 19));
			vHolder.title.setText("书名:  "+(String) data.get(position).get("bookname"));
			String  returnTime =(String) data.get(position).get("returndate");
			// The single-space placeholder from parseRows fails this length test, so rows with no
			// return date show an empty field.
			if (returnTime != null && returnTime.length()>=10 ) {
				String returnWeekname = Util.strToWeekday(returnTime,"yyyy-MM-dd hh:mm:ss");
				vHolder.content1.setText("返还时间:  "+returnWeekname+"  "+returnTime.substring(5, 19));
			} else {
				vHolder.content1.setText("");
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView opertime;
			public TextView title;
			public TextView stuname;
			public TextView content1;

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts each visit to this screen as an analytics event.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.grow_library);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

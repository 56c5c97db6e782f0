/*
 * Shows the current child's exercise records (steps, distance, speed, calories) in a
 * pull-to-refresh list. On create it renders any cached reply first. Then, if the network check
 * passes, it posts a JSON query through the app's Volley queue. Both callbacks stop the list's
 * refresh indicators, and a successful reply goes through showData, which parses the body into
 * infoRows, caches the raw text and rebuilds the list in initList. A nested adapter renders each
 * row map into a recycled item view, and pull-to-refresh or a result code of 1 from a started
 * activity re-runs the same fetch.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 运动
 * 
 */
public class SportActivity extends LemiActivity implements XListView.IXListViewListener  {
	private XListView listView;

	private String TAG = SportActivity.class.getSimpleName();
	
	/**
	 * 运动记录Item集合对象
	 */
	public List<HashMap<String, String>> infoRows;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_sport);

		this.setBackEvent();

		listView = (XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		// The empty-list placeholder gets the gesture handler as well as the frame, because
		// initList hides the list when there are no rows.
		this.setGuestureEvent(this, R.id.parentframe);
		this.setGuestureEvent(this, R.id.empty_list_item);
		
		// Appending the account id turns TAG into a per-account key for showLocalData, and the log
		// tag and analytics page name change with it.
		TAG += getApp().getCid();
		
		//取本地缓存数据
		showLocalData(TAG);
		if (this.checkNetState())
			fetchData();
	}

	/**
	 * Volley's JsonObjectRequest sends a POST when given a body and delivers callbacks on the main
	 * thread, so the UI calls inside them are allowed.
	 */
	private void fetchData() {
		this.showProgress(true);
		JsonRequest re = doQuery();
		JSONObject req = re.getJsonObject();
		LogUtil.d(TAG,req.toString());
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				"https://api.campus.example/jsonclient", req,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						// onLoad runs on both success and error so the list's refresh indicators
						// never stay active after a reply.
						onLoad();
						// The reply is turned back into text because showData parses from a String
						// and caches that exact text when the body has rows.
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

		getApp().addToRequestQueue(jsObjRequest);

	}

	/**
	 * When there is no current child, or it has no tid, tid falls back to "0" and classid to an
	 * empty string; the two datetime bounds span a fixed, wide range.
	 */
	private JsonRequest doQuery() {
		JsonRequest rq = new JsonRequest();
		rq.put("cmd", "52");
		rq.put("action", "1");
		String tid = "0";
		if (getApp().getCurChild() != null && getApp().getCurChild().getTid() != null) {
			tid = getApp().getCurChild().getTid();
		}
		rq.put("tid", tid);
		rq.put("cid", getApp().getCid());
		rq.put("classid", getApp().getCurChild() != null ? getApp()
				.getCurChild().getClassid() : "");
		rq.put("datetime", "2000-01-01");
		rq.put("datetime1", "2099-01-01");
		return rq;
	}

	/**
	 * 解析运动数据
	 * 
	 * @param result
	 *            JSONArray
	 * @return 运动记录集合对象
	 */
	public List<HashMap<String, String>> parseRows(JSONArray result) {
		// Each body object becomes one map with steps, distance, speed and calorie stored under
		// content1 to content4. If an object lacks any key, getString throws, that object is
		// logged and skipped, and the rest are kept. A null array yields an empty list.
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (result != null) {
			for (int i = 0; i < result.length(); i++) {
				try {
					JSONObject json = result.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					
					hash.put("id", json.getString("id"));
					hash.put("content1", json.getString("steps"));
					hash.put("content2", json.getString("distance"));
					hash.put("content3", json.getString("speed"));
					hash.put("content4", json.getString("calorie"));

					hash.put("nickname", json.getString("nickname"));
					hash.put("cname", json.getString("cname"));
					hash.put("opertime", json.getString("opertime"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("sport", ex);
				}
			}
			if(!listvalue.isEmpty())
			Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {  
			    @Override  
			    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {

			        // The steps strings are compared as text, not as numbers, so "1000" sorts
			        // before "900".
			        return (object1.get("content1").compareTo(object2.get("content1")));  
			    }  
			});
		}
		return listvalue;
	}

	private void initList() {
		LogUtil.d("sport",infoRows.size() + "");
		// Only opertime is bound through from/to; the overridden getView fills every field itself.
		ListAdapter adapter = new BlacknumberListAdapter(this, infoRows,
				R.layout.sc_sportitem, new String[] { "opertime" },
				new int[] { R.id.tv_opertime });
		listView.setAdapter(adapter);
		// Scrolls to the last row, which after the ascending sort is the one with the greatest
		// steps string.
		listView.setSelection(adapter.getCount() - 1);
		if (infoRows == null || infoRows.isEmpty()) {
			Util.setEmptyListItemVisible(this, "抱歉，没有查询到数据");
			// INVISIBLE keeps the list's layout space while the placeholder shows; in the other
			// branch the placeholder is removed with GONE.
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			RelativeLayout emptyLayout = (RelativeLayout) findViewById(R.id.empty_list_item);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void showData(String txt) {

		try {
			JSONObject json = new JSONObject(txt);
			String mCode = json.getString("code");
			// Replies whose code is not "0" are ignored and leave the current list as it is.
			if ("0".equals(mCode)) {
				JSONArray result = json.getJSONArray("body");
				if (result.length() > 0) {
					infoRows = parseRows(result);
					saveToData(TAG + getApp().getCid(), txt);
				} else {
					// An empty body still rebuilds the list with no rows, so the placeholder
					// appears, but the stored cache is not overwritten.
					infoRows = parseRows(null);
				}
				initList();
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}

	}

	
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		LogUtil.d("onActivityResult", "onActivityResult" + reqCode + ","
				+ resultCode);
		// Only a result code of 1 refetches, and only when the network check passes.
		if (resultCode == 1 && this.checkNetState()){
			fetchData();
		}
	}
	
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The refresh label reads "just now" after each load, whether it succeeded or failed.
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		fetchData();

	}

	@Override
	public void onLoadMore() {
	}
	/**
	 * 应用统计接入
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// The page-start call here pairs with the page-end call in onPause under the same name.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion +TAG);
	    MobclickAgent.onResume(this);
	    MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG );
		
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion +TAG);
	    MobclickAgent.onPause(this);
		
	}
	/**
	 * 适配器
	 */
	private final class BlacknumberListAdapter extends SimpleAdapter {

		private LayoutInflater inflater;

		/**
		 * Rows are kept so getView can read every key, not just the ones bound in the constructor.
		 */
		private List<? extends Map<String, ?>> data;

		public BlacknumberListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated once, and their TextViews are cached in a ViewHolder tag;
			// recycled views reuse that holder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.sc_sportitem,
						parent, false);
				holder = new ViewHolder();
				holder.opertime = (TextView) convertView
						.findViewById(R.id.tv_opertime);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.content1 = (TextView) convertView
						.findViewById(R.id.tv_content1);
				holder.content2 = (TextView) convertView
						.findViewById(R.id.tv_content2);
				holder.content3 = (TextView) convertView
						.findViewById(R.id.tv_content3);
				holder.content4 = (TextView) convertView
						.findViewById(R.id.tv_content4);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String operTime = (String) data.get(position).get("opertime");
			String cn = Util.strToWeekday(operTime, "yyyy-MM-dd hh:mm:ss");
			// For text in the yyyy-MM-dd hh:mm:ss form, characters 5 to 9 are the MM-dd part,
			// shown after the weekday name.
			holder.opertime.setText(cn + "  " + operTime.substring(5, 10));
			holder.title.setText((String) data.get(position).get("nickname"));
			
			String con1 = (String) data.get(position).get("content1");
			holder.content1.setText("运动步数(步)：" + con1);
			
			String con2 = (String) data.get(position).get("content2");
			holder.content2.setText("运动距离(米)：" + con2);
			
			String con3 = (String) data.get(position).get("content3");
			holder.content3.setText("运动速度(米/小时)：" + con3);
			
			String con4 = (String) data.get(position).get("content4");
			holder.content4.setText("消耗卡路里（卡）：" + con4);
			
			return convertView;
		}

		private class ViewHolder {
			public TextView opertime, title, content1, content2, content3,content4;
		}

	}
}

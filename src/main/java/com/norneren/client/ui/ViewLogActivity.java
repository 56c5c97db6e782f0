/*
 * Fetches the read log for one item from the server and shows who has and has not read it, with
 * radio buttons switching between all, read and unread entries. The request is built from intent
 * extras and sent through the application's request queue. The reply is parsed into three lists
 * held in fields: all rows, read rows and unread rows. The radio listener only swaps which list
 * the adapter shows, so switching tabs makes no new request. Tab counts come from "needs" and
 * "reals" in the reply when both are present.
 */
package com.norneren.client.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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

public class ViewLogActivity extends LemiActivity {
	private ListView listView;
	private String TAG = "ViewLogActivity";
	/**
	 * Filled together by parseRows: rows holds every parsed entry sorted by nickname, while
	 * readRows and unReadRows split the same entries by state in reply order.
	 */
	public List<HashMap<String, String>> rows;
	public List<HashMap<String, String>> readRows;
	public List<HashMap<String, String>> unReadRows;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewlog);
		listView = ((ListView) findViewById(R.id.listview));		
		setBackEvent();
		setRadioGroup();
		// Without a network the request is skipped, rows stays null and no adapter is ever set.
		if(checkNetState()){
			fetchData();
		}
	}
	
	private void fetchData() {
		// The progress indicator is cleared in both the success listener and the error listener.
		showProgress(true);
		JSONObject jsonObject = doQuery().getJsonObject();
		LogUtil.d(TAG, jsonObject.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://www.schoolapp.example/smc/jsonclient", jsonObject,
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
                    	// On error the list is left as it was; only the progress indicator is
                    	// hidden.
                    	showProgress(false);
                        LogUtil.d(TAG, error);
                    }
                });
        getApp().addToRequestQueue(req);
	}
	
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();	
		// "cmd" comes from the "logtype" extra. "action" defaults to "9" and is replaced when the
		// caller supplies an "action" extra.
		req.put("cmd", getIntent().getStringExtra("logtype"));
		req.put("action", "9");
		if(getIntent().hasExtra("action"))
			req.put("action", getIntent().getStringExtra("action"));
		req.put("cid", getApp().getCid());
		req.put("id", getIntent().getStringExtra("id"));
		req.put("classid", getIntent().getStringExtra("classid"));
		
		return req;
	}
    private void doResult(JSONObject jo) {
        try {
            // Only code "0" counts as success; any other code yields an empty list and the
            // empty-state message.
            if ("0".equals(jo.getString("code"))) {
                // A missing or empty body also yields an empty list, and it returns before the tab
                // counts are touched, so the labels keep their earlier text.
                if (!jo.has("body") || jo.getJSONArray("body").length() < 1) {
                	rows = parseRows(null);
                    initList();
					return; 
				}
                
                JSONArray ja = jo.getJSONArray("body");
                
                if (jo.has("needs") && jo.has("reals")) {
                    int needs = jo.getInt("needs");
                    int reals = jo.getInt("reals");
                    			
                	// For example, needs 30 and reals 18 give the labels 全部30, 已阅18 and 未阅12.
                	setItemText(R.id.rb1, "全部"+needs);
            		setItemText(R.id.rb2, "已阅"+reals);
            		setItemText(R.id.rb3, "未阅"+(needs-reals));
                }
                if (ja.length() > 0) {
                	rows = parseRows(ja);
                    initList();
					return; 
				}
            } else {
            	rows = parseRows(null);
            }
        } catch (Exception ex) {
        	// Any JSON error, such as a missing code, falls back to an empty list, which also
        	// resets the read and unread lists.
        	rows = parseRows(null);
            LogUtil.d("lemi", "qry viewlog", ex);
        }

        initList();
    }    
   
    /**
     * readRows and unReadRows are replaced on every call, even with null input, so no tab keeps
     * entries from an earlier reply.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
    	List<HashMap<String, String>> listvalue=new ArrayList<HashMap<String, String>>();
    	readRows = new ArrayList<HashMap<String, String>>();
    	unReadRows = new ArrayList<HashMap<String, String>>();
    	
		if( ja!=null ){
			for(int i = 0; i < ja.length(); i++) {
			    try {
					JSONObject json = ja.getJSONObject(i);

					// HashMap装载要显示的键值对
					HashMap<String, String> hash = new HashMap<String, String>(); 
					hash.put("nickname", json.getString("nickname"));					
					// A state of "0" marks the entry as unread and labels it; any other value
					// counts as read and gets an empty label.
					if("0".equals(json.getString("state"))){
						hash.put("state", "未阅");
						unReadRows.add(hash);
					} else {
						hash.put("state", "");
						readRows.add(hash);
					}
					
					listvalue.add(hash);
				} catch (Exception ex) {
					// A malformed entry is logged and skipped, and the remaining entries are still
					// parsed.
					LogUtil.d("lemi", "parse viewlog", ex);
				}
			}
			if (!listvalue.isEmpty())
			Collections.sort(listvalue, new Comparator<HashMap<String, String>>() { 
				@Override  
				public int compare(HashMap<String, String> object1,HashMap<String, String> object2) { 
					return object2.get("nickname").compareTo(object1.get("nickname")); 
               }  
			});  
		}		
		return listvalue;
	}
    
	/**
	 * 显示全部查阅记录
	 */
	private void initList() {
		initList(rows);
	}
	
	private void initList(List<HashMap<String, String>> dataRows) {
		// A null list, as before any reply arrives, leaves the adapter unset.
		if (dataRows == null) {
			LogUtil.d(TAG, "data rows null");
			return;
		}
		LogUtil.d(TAG, "" + dataRows.size());
		ListAdapter adapter = new BlacknumberListAdapter(ViewLogActivity.this,
				dataRows,
				R.layout.viewlogitem,
				new String[] { "nickname", "state" },
				new int[] { R.id.nickname, R.id.state });
		listView.setAdapter(adapter);
		// Emptiness is judged on the full rows list, not on dataRows, so the message appears only
		// when the whole reply had no entries. An empty read or unread tab shows a blank but
		// visible list.
		if (rows == null || rows.isEmpty()) {
			Util.setEmptyListItemVisible(this, "抱歉，没有查询到数据");
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			RelativeLayout rl_emptyitem = (RelativeLayout) findViewById(R.id.empty_list_item);
			rl_emptyitem.setVisibility(View.GONE);
		}
	}
	/**
	 * 替换radiogroup的listview的数据源
	 */	
	private void setRadioGroup() {
		RadioGroup rgGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				int radioButtonId = group.getCheckedRadioButtonId();
				// 根据ID获取RadioButton的实例
				RadioButton rb = (RadioButton) findViewById(radioButtonId);

				// Each radio button's tag picks the list: "1" shows all rows, "2" shows read rows
				// and any other tag shows unread rows.
				String ctype = (String) rb.getTag();
				if( "1".equals(ctype) )
					initList();
				else if( "2".equals(ctype) )
					initList(readRows);
				else 
					initList(unReadRows);

			}

		});
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(ViewLogActivity.this,UmengEventKey.mxVersion+TAG);
		}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onPause(this);
		}
	
	/**
	 * SimpleAdapter subclass that binds rows itself through a ViewHolder and keeps its own
	 * reference to the data list for getView.
	 */
	private final class BlacknumberListAdapter extends SimpleAdapter {
		private LayoutInflater inflater;
		// 需要自己使用数据源
		private List<? extends Map<String, ?>> data;

		public BlacknumberListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			final ViewHolder holder ;
			
			// A new row is inflated once and its child views are cached in a ViewHolder tag.
			// Recycled rows reuse that holder, so only the two texts are set for each position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.viewlogitem, null);
				
				// 构建ViewHolder，这里只是包装了一下前面layout中嵌入的各个组件，都是findViewById的老面孔
				holder = new ViewHolder();
				holder.rl_row = (RelativeLayout) convertView.findViewById(R.id.rl_row);
				holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.nickname.setText((String) data.get(position).get("nickname"));
			holder.state.setText((String) data.get(position).get("state"));
			return convertView;
		}

		private class ViewHolder {
			public RelativeLayout rl_row;
			public TextView nickname;
			public TextView state;			
		}
	}

}

/*
 * Shows the current child's consumption records in a pull-to-refresh list. onCreate first displays
 * locally stored data through showLocalData, then calls fetchData if the network is available.
 * fetchData posts the JSON query built by doQuery through Volley. The success listener passes the
 * raw response to showData, which parses and sorts the rows with parseRows, stores non-empty
 * responses, and rebuilds the list through initList using the inner adapter. Pull-to-refresh and a
 * returning activity with result code 1 both rerun fetchData.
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

public class ConsumeActivity extends LemiActivity implements XListView.IXListViewListener {
	
	/**
	 * Used both as the log tag and as the storage key prefix; saveToData appends the cid to it.
	 */
	private String TAG="schoolconsume";
	
    private XListView listView;

	/**
	 * Stays null until showData handles a response with code "0", then is replaced on every such
	 * response and read by initList.
	 */
	public List<HashMap<String,String>> infoRows;
	 	    	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.sc_consume);
	        setBackEvent();
	        listView=(XListView)findViewById(R.id.listview);
	        listView.setPullLoadEnable(true);
	        listView.setXListViewListener(this);
		    setGuestureEvent(this, R.id.parentframe);
		    setGuestureEvent(this,R.id.empty_list_item);

		    // Local data is shown first so the screen has content before, or without, a network
		    // reply.
		    showLocalData(TAG);
	        if(checkNetState()){
	        	fetchData();	
	        }
	    }
	    
	  /**
	   * Both listeners hide the progress indicator and call onLoad, so the pull header and footer
	   * are reset whether the request succeeds or fails. On an error it is only logged and the
	   * list keeps what it already shows.
	   */
	  private void fetchData(){
	        showProgress(true);
	        JsonRequest jreq=doQuery();
	        JSONObject obj=jreq.getJsonObject();
			LogUtil.d(TAG, obj.toString());
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.server.example/jsonclient", 
					 obj,
				     new Response.Listener<JSONObject>() {
				         @Override
				         public void onResponse(JSONObject response) {
				        	 LogUtil.d(TAG,response.toString());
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
			getApp().addToRequestQueue(jsonObjectRequest);
	    }
	    
		/**
		 * When no current child is set, tid falls back to "0" and classid to "", so the query can
		 * still be sent. The datetime bounds and the empty type are fixed and are sent unchanged
		 * on every call.
		 */
		private JsonRequest doQuery() {
			JsonRequest jreq=new JsonRequest();
			jreq.put("cmd", "53");
			jreq.put("action", "1");
			String tid="0";
			if(getApp().getCurChild()!=null && getApp().getCurChild().getTid()!=null){
				tid=getApp().getCurChild().getTid();
			}
			jreq.put("tid", tid);
			jreq.put("cid", getApp().getCid());
			jreq.put("classid", getApp().getCurChild()!=null?getApp().getCurChild().getClassid():"");
			jreq.put("datetime", "2000-01-01");
			jreq.put("datetime1", "2099-01-01");
			jreq.put("type", "");
			return jreq;
		}
		
	    /**
	     * A null array gives an empty list. Each row must carry all six keys: if getString throws
	     * on any of them, that row is logged and skipped and the others are kept. consumetype and
	     * amount are stored under content1 and content2, which are the keys the adapter reads.
	     */
	    public List<HashMap<String,String>> parseRows(JSONArray ja){
		       	List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>(); 
		       	if(ja!=null){
			    	for(int i=0;i<ja.length();i++){
			    		try{
				    		JSONObject row=ja.getJSONObject(i);
				    		HashMap<String,String> hash=new HashMap<String, String>();
				    		hash.put("id", row.getString("id"));
				    		hash.put("opertime", row.getString("opertime"));
				    		hash.put("nickname", row.getString("nickname"));
				    		hash.put("content1", row.getString("consumetype"));
				    		hash.put("content2", row.getString("amount"));
				    		hash.put("cname",row.getString("cname"));
			                listvalue.add(hash);
		    			}catch(Exception ex){
			    			LogUtil.d("sport",ex);
			    		}
			    	}
			    	if(!listvalue.isEmpty()){
				    	Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {  
				    		/*
				    		 * 按 opertime 升序排列
				    		 */
				    		@Override
				    		public int compare(HashMap<String, String> object1,  
				    				HashMap<String, String> object2) {  
				    			// The comparison is by string, so the order follows time only
				    			// while every opertime has the same zero-padded layout. For
				    			// example, "08:05:00" sorts before "10:00:00" because '0' is less
				    			// than '1'.
				    			return object1.get("opertime").compareTo(object2.get("opertime"));
				    		}  
				    	});  

			    	}
		       }
			return listvalue;
	    }
	    
	    /**
	     * The from/to arrays bind only opertime, but the adapter's getView fills all four text
	     * views itself.
	     */
	    private void initList(){
	    	LogUtil.d("sport",""+infoRows.size());
	        ListAdapter adapter = new BlacknumberListAdapter(ConsumeActivity.this,
	    			infoRows,
	        		R.layout.sc_consumeitem, 
	        		new String[] {"opertime" }, 
	        		new int[] { R.id.tv_opertime }); 
	        listView.setAdapter(adapter);
	        // 滚到底部
	        listView.setSelection(adapter.getCount()-1);
	        // An empty result shows the placeholder with a message and hides the list. Any rows
	        // hide the placeholder again.
	        if(infoRows==null || infoRows.isEmpty()){
        		Util.setEmptyListItemVisible(this, "抱歉，没有查询到数据");
        		listView.setVisibility(View.INVISIBLE);
        	}else{
        		listView.setVisibility(View.VISIBLE);
        		((RelativeLayout)findViewById(R.id.empty_list_item)).setVisibility(View.GONE);
        	}
	    }
	    	    
	  @Override
	  protected void showData(String response) {
		  try{
			  JSONObject jo=new JSONObject(response);
			  String code=jo.getString("code");
			  // A code other than "0" or a parse exception leaves the current list untouched; the
			  // exception is only logged.
			  if("0".equals(code)){
				  JSONArray ja=jo.getJSONArray("body");
				  // Only a non-empty body is stored, so an empty reply never overwrites saved
				  // data. The list is still cleared through parseRows(null), which returns an
				  // empty list.
				  if(ja.length()>0){
					  this.infoRows=parseRows(ja);
					  saveToData(TAG+getApp().getCid(),response);
				  }else{
					  this.infoRows=parseRows(null);
				  }
		          initList();
			  }
		  }catch(Exception ex){
			  LogUtil.d("showData",ex);
		  }
		  
	  }
	  
		/**
		 * 显示拉取到的消费信息
		 */
		private final class BlacknumberListAdapter extends SimpleAdapter {

			private LayoutInflater inflater;
            /**
             * Keeps the same list handed to super, so getView can read each row by position.
             */
            private List<? extends Map<String, ?>> data; 
			public BlacknumberListAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				this.inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            this.data = data; 
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder=null;
				// A new row view is inflated only when none is recycled. Its ViewHolder is kept in
				// the view's tag so reused views skip the findViewById lookups.
				if(convertView==null){
					convertView=getLayoutInflater().inflate(R.layout.sc_consumeitem, parent, false);
					 holder=new ViewHolder();
					 holder.opertime=(TextView)convertView.findViewById(R.id.tv_opertime);
					 holder.title=(TextView)convertView.findViewById(R.id.tv_title);
					 holder.content1=(TextView)convertView.findViewById(R.id.tv_content1);
					 holder.content2=(TextView)convertView.findViewById(R.id.tv_content2);
					 
					 convertView.setTag(holder);
				}else {  
	                holder =  (ViewHolder) convertView.getTag();  
	            } 
				String opertime=(String)data.get(position).get("opertime");
				String weekname=Util.strToWeekday(opertime, "yyyy-MM-dd hh:mm:ss");
				// The weekday name is followed by two spaces and then opertime from index 5. In
				// the "yyyy-MM-dd hh:mm:ss" layout this drops the four-digit year and its dash,
				// leaving month, day and time.
				holder.opertime.setText(new StringBuilder().append(weekname).append("  ").append(opertime.substring(5)).toString());
				holder.title.setText((String)data.get(position).get("nickname"));
				holder.content1.setText((String)data.get(position).get("content1"));
				holder.content2.setText((String)data.get(position).get("content2"));
				return convertView;
			}
			private class ViewHolder{  
				public TextView opertime;  
				public TextView title;  
				public TextView content1;  
				public TextView content2;  
		    }
			
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data){
			super.onActivityResult(requestCode, resultCode, data);
			LogUtil.d("onActivityResult", "onActivityResult"+requestCode+","+resultCode);
			// Only result code 1 from a started activity triggers a reload, and only when the
			// network is available.
			if(resultCode==1){
				if(checkNetState()){
		        	fetchData();	
		        }
			}
		}
		
		/**
		 * Both the refresh header and the load-more footer are stopped, because the same request
		 * serves both gestures.
		 */
		private void onLoad() {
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
		    // The Umeng session calls here and in onPause are paired. The consume event is counted
		    // on every resume, not only on the first creation.
		    MobclickAgent.onResume(this);
		    MobclickAgent.onEvent(this, UmengEventKey.grow_consume);
		}

		@Override
		protected void onPause() {
		    super.onPause();
		    MobclickAgent.onPause(this);
		}		

}

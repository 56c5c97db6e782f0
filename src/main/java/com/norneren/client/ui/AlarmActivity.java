/*
 * Lists, adds and deletes the current child's alarm clocks through one server endpoint. fetchData
 * picks a request body by operation type, sends it with Volley and passes the reply to doResult. A
 * query reply rebuilds the list, and a successful add or delete triggers a fresh query. parseRows
 * turns the reply body into row maps sorted by weekday name, and initList wraps them in
 * BlacknumberListAdapter, which resets the shared checkstate map. Item clicks toggle checkboxes
 * recorded in that map, delete sends the checked ids, and add goes through AddClockActivity and
 * onActivityResult.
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
* 设置闹铃
*/
public class AlarmActivity extends LemiActivity implements View.OnClickListener
{
	private ListView listView;
	/**
	 * Rows with keys "id", "callid" (weekday display name) and "time"; list positions line up with
	 * the keys of checkstate.
	 */
	public List<HashMap<String, String>> callinRows;
	/**
	 * Position-to-checked map, replaced with all-false entries whenever a new adapter is built, so
	 * every reload clears the selection.
	 */
	private Map<Integer,Boolean>  checkstate;
	private String TAG = "AlarmActivity";
	/**
	 * Weekday code and start time returned by AddClockActivity, consumed by doAdd.
	 */
	private String mWeek,mTime;
	/**
	 * Clock ids joined with ";", set in onClick just before a CLOCK_DEL request.
	 */
	private String delRows;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.alarms);
        
        listView = (ListView)this.findViewById(R.id.listview);
        
        listView.setOnItemClickListener(new ItemClickListener());
        
        View footer = LayoutInflater.from(this).inflate(R.layout.comm_footer_add, null);
        footer.findViewById(R.id.add).setOnClickListener(this);
        // The footer is added before any adapter is set, which older ListView versions require.
        listView.addFooterView(footer);
        
        this.findViewById(R.id.del).setOnClickListener(this);
        
        this.bindEvent();
        setBackEvent();
        this.setGuestureEvent(this, R.id.parentframe);
        this.setGuestureEvent(this, R.id.listview);
        
        // Without a network the initial query is skipped and the list stays empty.
        if(!this.checkNetState()) return; 
        this.fetchData(CLOCK_QUERY);
    }
    
    /**
     * Each operation value equals the "action" code its request body sends: query "1", add "2",
     * delete "4".
     */
    private final static String CLOCK_QUERY = "1";//查询闹铃
    private final static String CLOCK_ADD = "2";//添加闹铃
    private final static String CLOCK_DEL = "4";//删除闹铃
    
	//发送闹铃请求
	private void fetchData(final String opertype){  
      // Progress is shown before the body is built and hidden in both the success and the error
      // listener.
      this.showProgress(true);
      
      JSONObject jo = null;
      if(CLOCK_QUERY.equals(opertype)){
    	jo = doQuery().getJsonObject();
      }else if(CLOCK_ADD.equals(opertype)){
    	jo = doAdd(mWeek,mTime).getJsonObject();
      }else if(CLOCK_DEL.equals(opertype)){
    	jo = this.doRemove().getJsonObject();
      }
      doQuery().getJsonObject();
      LogUtil.d(TAG, jo.toString());
	  JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", jo,new Response.Listener<JSONObject>() {
		  @Override
		  public void onResponse(JSONObject response) {	 
		      LogUtil.d(TAG, response.toString());
		      showProgress(false);
		      // opertype is captured as final so that doResult knows which branch to run for this
		      // reply.
		      doResult(response,opertype);	 
	       }
	     }, new Response.ErrorListener() {
			@Override
            public void onErrorResponse(VolleyError error) {
				showProgress(false);
              LogUtil.d(TAG, error);
            }
        });
      this.getApp().addToRequestQueue(req);
    }
    
	//查询闹铃，创建请求
	private JsonRequest doQuery(){
		JsonRequest request = new JsonRequest();
		request.put("cmd", "7");
		request.put("action", "1");
		// Every request builder reads the current child without a null check, so a current child
		// must be set before this screen loads.
		request.put("tid", this.getApp().getCurChild().getTid());
		request.put("cid", this.getApp().getCid());
		return request;
	}
	
	//删除闹铃，创建请求
	private JsonRequest doRemove(){
		JsonRequest request = new JsonRequest();
		request.put("cmd", "7");
		request.put("action", "4");
		request.put("tid", this.getApp().getCurChild().getTid());
		request.put("cid", this.getApp().getCid());
		// "clockid" carries the whole ";"-joined list, so a single request deletes every checked
		// alarm.
		request.put("clockid", this.delRows);
		return request;
	}
	
	//添加闹铃，创建请求
	private JsonRequest doAdd(String week,String time){
		JsonRequest request = new JsonRequest();
		request.put("cmd", "7");
		request.put("action", "2");
		request.put("tid", this.getApp().getCurChild().getTid());
		request.put("cid", this.getApp().getCid());
		request.put("week", week);
		request.put("startTime", time);
		// New alarms are always sent with clockstate "0".
		request.put("clockstate", "0");
		return request;
	}
	
	//处理请求结果
	private void doResult(JSONObject jo,String opertype){
	   if(opertype.equals(CLOCK_QUERY)){
			try{
			    // A query reply with a non-"0" code leaves the existing list and checkstate
			    // unchanged.
			    if("0".equals(jo.getString("code"))){
			    	JSONArray ja = jo.getJSONArray("body");//读取闹铃列表
			        if(ja.length()>0){
			           this.callinRows = this.parseRows(ja); 
			           initList();
			        }else{
			           // An empty body still rebuilds the list through parseRows(null), which
			           // returns an empty list, so stale rows disappear and the delete button is
			           // hidden.
			           this.callinRows = this.parseRows(null);//空			    			
			           initList();
			        }
			    }
			    
			}catch(Exception ex){
				LogUtil.d("lemi","qry call out" , ex);			 
			}				
		}else{
			try{
				//添加或删除闹铃结果
				if("0".equals(jo.getString("code"))){
			    	// A successful add or delete re-queries, which reloads the rows and resets
			    	// every checkbox.
			    	this.fetchData(CLOCK_QUERY);
			    }
			    // Code "1020" shows a prompt that no associated student card exists, so the
			    // setting failed.
			    if("1020".equals(jo.getString("code"))){
		        	showDialogOne(AlarmActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.No_associated_student_card_set_failed));
		        }
			}catch(Exception ex){
				LogUtil.d("lemi","add clock" , ex);			 
			}			
		}
    }
	
	//根据星期标识返回具体名称
	private String getWeekName(String week) {
		// Index 0 is the every-day label and indexes 1 to 7 run from Monday to Sunday.
		String[] week_name = {
				getResources().getString(R.string.everyday),
				getResources().getString(R.string.week_mon),
				getResources().getString(R.string.week_tues),
				getResources().getString(R.string.week_wed),
				getResources().getString(R.string.week_thurs),
				getResources().getString(R.string.week_fri),
				getResources().getString(R.string.week_sat),
				getResources().getString(R.string.week_sun) };
		// The code's position in "01234567" picks the label; for example "3" gives index 3, the
		// Wednesday string, while null or an unmatched code gives "".
		return (week != null && "01234567".indexOf(week) >= 0) ? week_name["01234567"
				.indexOf(week)] : "";
	}
	      
	//解析闹铃列表
	public List<HashMap<String, String>> parseRows(JSONArray ja){
	    List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
	    if(ja!=null){
	    	for (int i = 0; i < ja.length(); i++) {
	    		try{
			    	JSONObject json = ja.getJSONObject(i);
			    	
			        HashMap<String,String> hash = new HashMap<String,String>();
			        hash.put("id", json.getString("clockid"));
			        hash.put("callid", getWeekName(json.getString("week")));
			        hash.put("time", json.getString("startTime"));
			        listvalue.add(hash);
	    		}catch(Exception ex){
	    			LogUtil.d("lemi", "callin", ex);
	    		}
	        }
	        //按名称排序
	        if(!listvalue.isEmpty()){   
	           // Rows are ordered by the weekday display text using String.compareTo, so the order
	           // follows the localized labels rather than Monday first; Collections.sort is
	           // stable, so rows on the same day keep server order.
	           Collections.sort(listvalue, new Comparator<HashMap<String,String>>() {

	            public int compare(HashMap<String, String> object1,HashMap<String, String> object2) {
	            	return object1.get("callid").compareTo(object2.get("callid"));
	            }
	            });
	        }
	    }
        return listvalue;
    }
	  
    
	//构建闹铃列表
    private void initList(){
	    LogUtil.d("callin",""+ this.callinRows.size());
	    // Building the adapter also recreates checkstate with one false entry per row.
	    ListAdapter adapter = new  BlacknumberListAdapter(this, callinRows,
	                  R.layout.alarm_item,new String[]{"callid","time","id"}, 
	                  new int[]{R.id.callinid,R.id.datetime,R.id.mobile}); 
	    this.listView.setAdapter(adapter);   
	    // The delete button is shown only while rows exist.
	    this.setImageButtonVisible(R.id.del, (callinRows!=null && !callinRows.isEmpty()));
    }
	
    //构建添加界面
    private final void add()
    {
        Intent it = new Intent(this,AddClockActivity.class);
        // Request code 1 is the one onActivityResult acts on.
        this.startActivityForResult(it, 1);
        this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	switch (requestCode) {
        case 1: // 如果自第二个activity返回
            // Only RESULT_OK with non-null data starts an add; cancelling leaves the list
            // untouched.
            if(resultCode == RESULT_OK)  {  
            	if(data!=null){
            		this.mWeek = data.getExtras().getString("week");
            		this.mTime = data.getExtras().getString("time");
                    if(!this.checkNetState()) return; 
                    this.fetchData(CLOCK_ADD);
            	}
            }
        
        }
    	LogUtil.d("clock","onresult");
    }
    
    //获取选中的行
    private String getSelecedRows(){
      String callid="";
      // Walks positions 0 to size-1 of checkstate and appends the matching row's id; for example,
      // if positions 0 and 2 are checked with ids "5" and "9", the result is "5;9".
      for(int i=0;checkstate!=null && i<  checkstate.size();i++){
    	  boolean checked = this.checkstate.get(i);
    	  if(checked){
           if(callid.length()>0) callid+=";";
           String id = callinRows.get(i).get("id");
           callid+=id;
    	  }
      }
      return callid;
    }
    
    //事件绑定    
    private void bindEvent()
    {
    	String name = this.getApp().getCurChild().getNickname();
    	if(!Util.isBlank(name)){
    	  this.setItemText(R.id.alarm_name, name);
    	  this.setItemVisible(R.id.alarm_name_postfix, true);
    	}
    }

	@Override
	public void onClick(View v) {
		// The network check guards both delete and add, so without a network neither button does
		// anything.
		if(!this.checkNetState()) return; 
        switch(v.getId()){
        case R.id.del:
             String rows = this.getSelecedRows();
             // With nothing checked, a prompt is shown and no request is sent.
             if("".equals(rows)){
            	 showDialogOne(this, getResources().getString(R.string.warm_prompt), getResources().getString(R.string.Please_select_the_alarm_clock_to_delete));
            	 return;
             }
             this.delRows = rows;
             this.fetchData(CLOCK_DEL);  
            break;
        case R.id.add:
            this.add();
        }		
	}
	
	
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.grow_set_alarmClock);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.grow_set_alarmClock);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.grow_set_alarmClock);
		MobclickAgent.onPause(this);
	}
	
	  private final class BlacknumberListAdapter extends SimpleAdapter{
		
		private LayoutInflater inflater;
		private List<? extends Map<String,?>> data;
		public BlacknumberListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
			
			checkstate =  new HashMap<Integer,Boolean>();
			int i=0;
  		    for (Map<String, ?> map : data) {
  		    	checkstate.put(i++, false);
  		    }
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, but its texts and checkbox are set again from data
			// and checkstate, so it keeps no state from its previous row.
			if(convertView==null){
				convertView = this.inflater.inflate(R.layout.alarm_item, null); 	
			}
			setItemText(convertView,R.id.tv_week, (String)data.get(position).get("callid"));
			setItemText(convertView,R.id.datetime, (String)data.get(position).get("time"));
			setItemText(convertView,R.id.callinid, (String)data.get(position).get("id"));
			
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.check);
			cb.setChecked(checkstate.get(position));
			return convertView;
		}
	}
	  
	  
	  private final class ItemClickListener implements AdapterView.OnItemClickListener
	  {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			CheckBox cb = (CheckBox) view.findViewById(R.id.check);
			// Clicked views without a check box are ignored, so checkstate stays unchanged.
			if (cb == null) return;
			cb.toggle();
			// The toggled state is stored by position so that getView and getSelecedRows see the
			// same selection.
			checkstate.put(position, cb.isChecked());
		}
	  }
    
}

/*
 * Lets the user file a leave or attendance record for the current child and send it to the server.
 * onCreate fills in the child's name, creates one shared date picker, sets both date fields to
 * today, and wires up the send button and the type radio group. The static TYPE field tells the
 * picker's select callback whether a picked date belongs to the start field or the end field.
 * saveData checks the reason and the date order, then posts the fields built by doUpdate; on
 * success doResult returns result code 4113 to the caller.
 */
package com.norneren.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bigkoo.pickerview.TimePickerView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 添加请假记录
 */
public class AttenceNewActivity extends LemiActivity {
	/**
	 * Static, so the value persists across instances; "1" sends picks to the start date and any
	 * other value to the end date.
	 */
	private static String TYPE="1";
	private String TAG="AttenceNewActivity";
	private TimePickerView mPickerView;
	private EditText reason;
	private Button send;	
	private RadioGroup group;
	private String ctype="3";   //考勤类别，默认3（rbexception）
	/**
	 * Both start as null and are set to today in setDate1Event; saveData compares them before
	 * sending.
	 */
	private Date startDate=null,endDate=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_attence_new);
		// showData must run before setDate1Event, which sets a listener on the picker that
		// showData creates.
		showData();
		setQueryEvent();
		setDate1Event();
		setDate2Event();
		setBackEvent();
		setRadioGroup();
		setGuestureEvent(this, R.id.parentframe);
		if (!checkNetState()) return;
	}
	private void showData() {
		TextView name=(TextView)findViewById(R.id.tv_name);
		name.setText(getApp().getCurChild().getNickname());
		// One YEAR_MONTH_DAY picker serves both date fields; TYPE decides which field a selection
		// fills.
		mPickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		mPickerView.setTime(new Date());
		mPickerView.setCyclic(false);
		mPickerView.setCancelable(true);
	}
	private void setDate1Event() {
		TextView rq1=(TextView)findViewById(R.id.rq1);
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
		// endDate refers to the same Date object as startDate until the user picks one of them.
		startDate=new Date();
		endDate=startDate;
		String date1=sdf.format(startDate);
   		setItemText(R.id.rq1, date1);
   		setItemText(R.id.rq2, date1);
		rq1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TYPE="1";
				hideSoftInputView();
				mPickerView.show();
			}
		});
		// This single listener handles both fields; it updates the Date used for validation and
		// the label text that doUpdate sends.
		mPickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
            		if(TYPE.equals("1")){
	            		startDate=date;
	            		setItemText(R.id.rq1,getTime(date));
            		}else{
    	            	endDate=date;
    	            	setItemText(R.id.rq2,getTime(date));
	            	}
            }
        });
	}
	private void setDate2Event() {
		TextView rq2=(TextView)findViewById(R.id.rq2);
		rq2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TYPE="2";
				hideSoftInputView();
				mPickerView.show();
			}
		});
	}
	
	private void saveData() {
		// Checks run in order: a blank reason first, then an end date earlier than the start; the
		// request is sent only when both checks pass.
		if (Util.isBlank(reason.getText().toString().trim())) {
			showDialogOne(this, getString(R.string.prompt_information), getString(R.string.tip_leave_reason_no));
		} else if(endDate.getTime()<startDate.getTime()){
			showDialogOne(this, getString(R.string.prompt_information), getString(R.string.tip_endtime_starttime));
		}else{
			Util.showProgressView(this, getString(R.string.requseting));
			JSONObject request = doUpdate().getJsonObject();
			LogUtil.d(TAG, request.toString());
			// The request goes through the app's shared queue; on failure the progress view is
			// hidden and the error is only logged.
			JsonObjectRequest req = new JsonObjectRequest("http://server.example/jsonclient",
							request, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
											LogUtil.d(TAG, response.toString());
											Util.hideProgress();
											doResult(response);
									}
							}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(
											VolleyError error) {
								Util.hideProgress();
								LogUtil.d(TAG, error);
							}
					});
			getApp().addToRequestQueue(req);
		}
	}
	
	private void setQueryEvent() {
		reason=(EditText)findViewById(R.id.reason);
		send=(Button)findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				saveData();
			}
		});
	}

	/**
	 * Sends action "2" on the same command that the list screen uses with action "1". The dates
	 * come from the label texts in yyyy-MM-dd form, not from startDate and endDate, and attendtype
	 * carries ctype.
	 */
	private JsonRequest doUpdate() {

		JsonRequest req = new JsonRequest();
		req.put("cmd","54");
		req.put("action", "2");
		String tid=(getApp().getCurChild()!=null&&getApp().getCurChild().getTid()!=null)?getApp().getCurChild().getTid():"0";
		req.put("tid", tid);
		req.put("cid", getApp().getCid());
		String classid=(getApp().getCurChild()!=null)?getApp().getCurChild().getClassid():"";
		req.put("classid", classid);// 班级id
		req.put("starttime", getItemText(R.id.rq1));//开始时间
		req.put("endtime", getItemText(R.id.rq2));//结束时间
		req.put("stuname",(getApp().getCurChild()!=null)?getApp().getCurChild().getNickname():"");
		req.put("attendtype",ctype);
		req.put("opercontent",getEditText(R.id.reason));
		return req;
	}

	private void doResult(JSONObject jo){
		try {
			// On code "0" the screen closes with result 4113, which AttenceActivity answers by
			// reloading page 1; any other code leaves this screen open with no message.
			if ("0".equals(jo.getString("code"))) {
				showToast(getApplicationContext(), getString(R.string.suc_operate));
				setResult(4113, getIntent());
				onBackPressed();
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry attence", ex);
		}
	}	
	private void setRadioGroup(){
		group=(RadioGroup)findViewById(R.id.radioGroup);
		// Checking rbexception at the start matches ctype's default of "3"; the listener maps rbin
		// to "1", rbout to "2" and rbexception to "3", and ignores any other id.
		group.check(R.id.rbexception);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.rbin:
					ctype="1";
					break;
				case R.id.rbout:
					ctype="2";
					break;
				case R.id.rbexception:
					ctype="3";
					break;
				default:
					break;
				}
			}
		});
	}
    /**
     * Formats a date as yyyy-MM-dd, creating a new formatter on each call.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page start and end calls are paired across onResume and onPause under the
		// version prefix plus TAG.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onPause(this);
	}
	
}

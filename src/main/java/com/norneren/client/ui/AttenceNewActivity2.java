/*
 * Screen for submitting a leave request: the user picks a start and end date, picks a leave type
 * from a radio group and types a reason, then saveData validates them and posts a JSON request
 * through the app's Volley queue. Both date fields start at today and are changed through a
 * calendar screen whose answer comes back in onActivityResult. On a success code the screen
 * returns result 100 and closes.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class AttenceNewActivity2 extends LemiActivity {
	private EditText reason;
	private Button send;
	private String TAG = "AttenceNewActivity";
	/**
	 * Leave type sent as attendtype; it stays "3" until a radio button is checked, then holds that
	 * button's tag.
	 */
	private String ctype = "3";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sc_attence_new);
		setQueryEvent();
		setDate1Event();
		setDate2Event();
		setBackEvent();
		setRadioGroup();
		setGuestureEvent(this, R.id.parentframe);
		if (!this.checkNetState()) {

		}
	}

	private void setDate1Event() {
		TextView rq1 = (TextView) this.findViewById(R.id.rq1);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date(c.getTimeInMillis());
		String date1 = sdf.format(d);
		// Both dates start as today, so an unchanged form passes the end-before-start check.
		this.setItemText(R.id.rq1, date1);
		this.setItemText(R.id.rq2, date1);

		rq1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 1 tells onActivityResult to write the picked date into the start
				// field.
				startCalender(AttenceNewActivity2.this, 1);
			}
		});
	}

	private void setDate2Event() {
		TextView rq2 = (TextView) this.findViewById(R.id.rq2);

		rq2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startCalender(AttenceNewActivity2.this, 2);
			}
		});
	}

	private void saveData() {
		if(Util.isBlank(reason.getText().toString().trim())){
			showDialogOne(this, "提示信息", "请假原因还没填哦！");
		}else{
		DateFormat dd = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = dd.parse(this.getItemText(R.id.rq1));
			date2 = dd.parse(this.getItemText(R.id.rq2));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Strict comparison: a start and end on the same day are accepted, and only an end earlier
		// than the start is rejected. The yyyy-MM-dd strings parse to midnight, so the dates
		// compare by day.
		if (date2.getTime() < date1.getTime()) {
			this.showDialogOne(this, "提示信息","结束日期要大于开始日期哦！");
		} else {
			showProgress(true);

			final JSONObject request = this.doUpdate().getJsonObject();
			LogUtil.d(TAG, request.toString());
			// Volley delivers both callbacks on the main thread, so the progress indicator and the
			// result handling can update the UI directly.
			JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient",
					request, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtil.d(TAG, response.toString());
							showProgress(false);
							doResult(response);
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
		}
	}

	private void setQueryEvent() {
		reason = (EditText) findViewById(R.id.reason);
		send = (Button) this.findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				saveData();
			}
		});
	}

	private JsonRequest doUpdate() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "54");
		req.put("action", "2");

		String tid;
		// Without a current child the request still goes out, with tid "0", an empty classid and
		// an empty student name.
		if (this.getApp().getCurChild() != null
				&& this.getApp().getCurChild().getTid() != null) {
			tid = this.getApp().getCurChild().getTid();

		} else {
			tid = "0";
		}
		req.put("tid", tid);
		req.put("cid", this.getApp().getCid());

		String classid;
		if (this.getApp().getCurChild() != null) {
			classid = this.getApp().getCurChild().getClassid();

		} else {
			classid = "";
		}
		req.put("classid", classid);
		req.put("starttime", this.getItemText(R.id.rq1));
		req.put("endtime", this.getItemText(R.id.rq2));
		String uname;
		if (this.getApp().getCurChild() != null) {
			uname = this.getApp().getCurChild().getNickname();
		} else {
			uname = "";
		}
		req.put("stuname", uname);
		req.put("attendtype", ctype);
		req.put("opercontent", this.getEditText(R.id.reason));
		return req;
	}

	private void doResult(JSONObject jo) {
		try {
			// Any code other than "0" is ignored without a message; the progress indicator was
			// already hidden by the listener.
			if ("0".equals(jo.getString("code"))) {
				showToast(this.getApplicationContext(), "操作成功");
				Intent i = new Intent();
				this.setResult(100, i);
				this.onBackPressed();

			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry attence", ex);
		}
	}

	private void setRadioGroup() {
		RadioGroup group = (RadioGroup) this.findViewById(R.id.radioGroup);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				int radioButtonId = arg0.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) AttenceNewActivity2.this
						.findViewById(radioButtonId);

				// The cast needs every radio button in the group to carry a String tag, which
				// becomes the leave type.
				ctype = (String)rb.getTag();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 365 is treated as a picked date, read from the "seldate" extra; request
		// code 1 fills the start date and any other request code fills the end date.
		if (resultCode == 365) {
			if (requestCode == 1) {
				setItemText(R.id.rq1, data.getStringExtra("seldate"));
			} else {
				setItemText(R.id.rq2, data.getStringExtra("seldate"));
			}
		}
	}
}

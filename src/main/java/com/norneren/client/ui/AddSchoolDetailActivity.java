/*
 * Lets the user enter a school name under an area chosen on the previous screen and submits it to
 * the server as a new school. onCreate reads the "did" and "cname" intent extras into fields and
 * wires the back and save buttons. A save click rejects a blank name; otherwise addSchool builds
 * the body through doAddSchool, shows a progress dialog and queues a Volley JSON request on the
 * app's queue. Response code "0" sets result 100 for the caller and shows a closing dialog, and
 * any other code shows a failure dialog.
 */
package com.norneren.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AddSchoolDetailActivity extends LemiActivity {

	private static String TAG = AddSchoolDetailActivity.class.getSimpleName();
	
	private String sname;
	private EditText editText;
	/**
	 * Area id from the "did" extra, sent unchanged as "did"; it is null when the starting intent
	 * carries no such extra.
	 */
	private String currendPid = "";
	private TextView school_add_area;
	private String areaName = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_school_detail);
        currendPid = getIntent().getStringExtra("did");
        areaName = getIntent().getStringExtra("cname");
        
        school_add_area = (TextView) findViewById(R.id.school_add_area);
        editText = (EditText) findViewById(R.id.school_add_school);
        // The area label keeps its layout text when no "cname" extra was passed.
        if(null != areaName){
        	school_add_area.setText(areaName);
        }
        setBackEvent();
        setAddEvent();

    }
	
	private void setAddEvent() {
        Button add = (Button)this.findViewById(R.id.save); 
        if(add != null){
        	add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sname = editText.getText().toString();
					// A blank name only shows a prompt, so no request is ever built for it.
					if(Util.isBlank(sname)){
						showDialogOne(AddSchoolDetailActivity.this, "提示", "学校名不能为空");
					}else{
						addSchool();
					}
				}
			});
        }
    }
	
	/**
	 * 新建一所学校
	 */
	private void addSchool() {
		// doAddSchool reads the EditText again rather than using sname, so the value sent is
		// whatever the field holds at this moment.
		JSONObject jo = doAddSchool().getJsonObject();
		LogUtil.d(TAG, jo.toString());
    	Util.showProgress(AddSchoolDetailActivity.this, "创建学校中……", true);
		JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient",
				jo, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						// Progress is hidden before the code is read, so it closes on success, on
						// failure and when "code" is missing; a missing "code" only prints a stack
						// trace and shows no dialog.
						Util.hideProgress();
						LogUtil.d(TAG, response.toString());
						try {
							if ("0".equals(response.getString("code"))) {
								// The result is set before the closing dialog so that the caller
								// receives 100 once this activity finishes.
								setResult(100);
								showDialogOneWithClose(AddSchoolDetailActivity.this, "提示",
										"学校创建成功，等待审核...");
							} else {
								showDialogOne(AddSchoolDetailActivity.this, "提示",
										"学校创建失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP error only hides progress and logs, so the user sees
						// no message.
						Util.hideProgress();
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(req);
	}
	
	/**
	 * 创建添加学校的请求
	 */
	private JsonRequest doAddSchool() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "24");
		req.put("action", "2");
		req.put("cid", getApp().getCid());
		// tid falls back to "0" when there is no current child or the child has no tid.
		if (getApp().getCurChild() != null && getApp().getCurChild().getTid() != null) {
			req.put("tid", getApp().getCurChild().getTid());
		} else {
			req.put("tid", "0");
		}
		req.put("did", currendPid);
		req.put("sname", editText.getText().toString());

		return req;
	}
	
	/**
	 * The soft keyboard is hidden before every finish, whichever path closes the screen.
	 */
	public void finish() {
		hideSoftInputView();
		super.finish();
	}
	
    @Override
	protected void onResume() {
		super.onResume();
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

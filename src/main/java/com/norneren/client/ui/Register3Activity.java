/*
 * Asks for the password and registers the account. doNext accepts a password of six or more
 * characters, and saveData sends it with the mobile number from the Intent as a Volley request.
 * doResult reads the returned code: on success it opens the profile screen, otherwise it shows a
 * toast. When the profile screen finishes with code 100, this screen returns the password it holds
 * to its caller with the same code and closes.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;

import org.json.JSONObject;

public class Register3Activity extends  LemiActivity implements View.OnClickListener {
	
private String TAG = Register3Activity.class.getSimpleName();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register3);
        setBackEvent();
        initView();
    }
    
    private void initView(){
    	findViewById(R.id.btn_next).setOnClickListener(this);
    }
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_next:
				doNext();
				break;
		}
	}
	
	private void doNext(){
		String password = getItemText(R.id.et_password);
		// Length is the only rule checked, so any password of six or more characters passes.
		if(password != null && password.length() >= 6){
			saveData(password);
		}else{
			showToast(this,"请输入最少6位数的密码");
		}
	}
	
	private void saveData(String password){
		showProgress(true);
		JSONObject request =doAdd(password).getJsonObject();
       	JsonObjectRequest req = new JsonObjectRequest("http://api.example/jsonclient",request,
	                new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject jobj) {
	                		LogUtil.d(TAG,jobj.toString());
		        			showProgress(false);
	                		doResult(jobj);
	                    }
	                },
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	            				// A failed request only hides progress and logs. The user is shown
	            				// no message.
	            				showProgress(false);
	            				LogUtil.d(TAG,error);
	                    }
	                });
        getApp().addToRequestQueue(req);
	}
	
	private JsonRequest doAdd(String password) {
		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", "13"); // 命令号
		jsonRequest.put("action", "2");
		jsonRequest.put("tid", "0");
		jsonRequest.put("mobile", this.getIntent().getStringExtra("mobile"));
		jsonRequest.put("cid", this.getIntent().getStringExtra("mobile"));
		jsonRequest.put("pwd", password);
		return jsonRequest;
	}
		
	private void doResult(JSONObject jo) {
		showProgress(false);
		if (checkNetState()) {
			try {
				// The response code decides the result: "0" opens Register4Activity, "1" means the
				// mobile is already registered, and anything else is a general failure. A response
				// without a code field throws, and the exception is only logged.
				if ("0".equals(jo.getString("code"))) {
					showToast(getApplicationContext(), "注册成功");
					Intent i = new Intent(this,Register4Activity.class);
					i.putExtra("mobile", this.getIntent().getStringExtra("mobile"));
					startActivityForResult(i, 100);
					overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);  
			    } else if ("1".equals(jo.getString("code"))) {
					showToast(getApplicationContext(), "账号已存在");
				} else {
					showToast(getApplicationContext(), "注册失败");
				}
			} catch (Exception ex) {
				LogUtil.d(TAG, ex);
			}

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Register4Activity returns 100 once the profile is saved. The password is read back from
		// this screen's field and passed up with the same code.
		if(resultCode == 100){
			Intent i = new Intent();
			i.putExtra("password", this.getItemText(R.id.et_password));
			this.setResult(100, i);
			finish();
	     }
	}
}

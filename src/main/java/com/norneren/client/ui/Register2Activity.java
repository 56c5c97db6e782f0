/*
 * Runs the SMS verification step of the sign-up and password-recovery flows. On start, a
 * background task makes a code with Util.getAuthCode and keeps it in authCode. It then queues a
 * Volley request that sends the code in a text message to the mobile number passed in the Intent.
 * The outcome reaches hand as a Message, and doResult shows a toast for it. doNext compares the
 * user's entry with authCode and opens the next screen. When that screen finishes with code 100,
 * its password is passed back to the caller.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import org.json.JSONObject;

public class Register2Activity extends LemiActivity implements View.OnClickListener {
	
	/**
	 * Set by doTask and compared in doNext. It stays null until the background task has run, and
	 * until then every entry is rejected as wrong.
	 */
	private String authCode;
	
	private static String TAG = "SMS";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register2);
        setBackEvent();
        initView();
        // Progress stays visible until the handler receives the send outcome, and doResult hides
        // it.
        showProgress(true);
        new SendDataTask().execute();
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
		String code = getItemText(R.id.et_code);
		// Only a six-character entry is compared with the code. Shorter or longer input gets the
		// prompt toast, not the mismatch toast.
		if(code != null && code.length() == 6){
			if(authCode != null && authCode.equals(code)){
				Intent i = null;
				// The findpassword extra chooses the next screen. Either screen receives the
				// mobile number and is started with request code 100.
				if(this.getIntent().getBooleanExtra("findpassword", false)){
					i = new Intent(this,FindPasswordActivity.class);
				}else{
					i = new Intent(this,Register3Activity.class);
				}
				i.putExtra("mobile", this.getIntent().getStringExtra("mobile"));
				startActivityForResult(i, 100);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);  
			}else{
				showToast(this,"验证码不正确");
			}
		}else{
			showToast(this,"请输入验证码");
		}
	}
	
	
	private class SendDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				doTask();
			} catch (Exception ex) {
				LogUtil.d("login", "send", ex);
			}
			return null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This checks the result code, not the request code. A child that finishes with 100 has
		// completed the flow, so its password is passed up with the same code and this screen
		// closes.
		if(resultCode == 100){
			Intent i = new Intent();
			i.putExtra("password", data.getStringExtra("password"));
			this.setResult(100, i);
			finish();
	     }
	}
	
	private JsonRequest doQuery(String content) {
		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", "111"); // 命令号
		jsonRequest.put("action", "1");
		jsonRequest.put("tid", "0");
		jsonRequest.put("cid", this.getIntent().getStringExtra("mobile"));
		jsonRequest.put("mobile", this.getIntent().getStringExtra("mobile"));
		jsonRequest.put("content", content);
		return jsonRequest;
	}
	private void doTask() {
		authCode = Util.getAuthCode();
		String content = String.format("验证码:%s", authCode);
		JSONObject request =doQuery(content).getJsonObject();
		// Both listeners share one Message. Volley calls only one of them per request, so what
		// becomes 1 for any response, whatever its body, or 2 for an error.
		final Message mess = hand.obtainMessage();
       	JsonObjectRequest req = new JsonObjectRequest("http://api.example/jsonclient",request,
	                new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject jobj) {
	                    	mess.what = 1;
	                		hand.sendMessage(mess);
	                		LogUtil.v("ddd", "sucess");
	                    }
	                },
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
			            	mess.what = 2;
	                		hand.sendMessage(mess);
	                    }
	                });
        getApp().addToRequestQueue(req);
   	
	}
	
	private Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				doResult(msg);
			} catch (Exception ex) {
				LogUtil.d("mx", "announce handle", ex);
			}
		}
	};
	
	private void doResult(Message msg) {
		showProgress(false);
		if (checkNetState()) {
			if(msg.what == 1){
				showToast(this,"短信验证码发送成功");
			}else{
				showToast(this,"短信验证码发送失败");
			}
		}
	}
}

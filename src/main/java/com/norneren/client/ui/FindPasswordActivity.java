/*
 * Lets the user set a new password. The entered text must have at least six characters; it is then
 * sent as a JSON command through the app's Volley request queue, and the reply decides whether the
 * screen closes. The phone number arrives as the "mobile" intent extra and is sent as cid, so the
 * caller must supply it. On success the activity returns result code 100 with the password; on a
 * network error it only hides the progress indicator and logs.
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

public class FindPasswordActivity extends LemiActivity implements View.OnClickListener{
    private String TAG = FindPasswordActivity.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpassword);
        setBackEvent();
        initView();
    }
    private void initView(){
    	findViewById(R.id.btn_next).setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			doNext();
			break;

		default:
			break;
		}
	}
	private void doNext(){
		String password = this.getItemText(R.id.et_password);
		// Null or fewer than six characters stops here with a toast and no request is sent; for
		// example "12345" is rejected and "123456" passes.
		if(password == null || password.length() <6){
			this.showToast(this, "请输入最少6位数的密码");
			return ;
		}
		saveData(password);
	}
	private void saveData(String password){
		showProgress(true);
		JsonRequest req = save(password);
        JSONObject jo = req.getJsonObject();
        // Volley delivers both listeners on the main thread, so they can touch the UI directly;
        // each path turns progress off so the indicator never stays up.
        JsonObjectRequest request = new JsonObjectRequest("http://www.server.example/jsonclient", jo, new Response.Listener<JSONObject>() {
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
        getApp().addToRequestQueue(request);
	}
    private JsonRequest save(String password) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "8");
        req.put("action", "3");
        req.put("tid", "0");
        req.put("cid", this.getIntent().getStringExtra("mobile"));
        req.put("newPwd", password);
        return req;
    }
    private void doResult(JSONObject jo) {
        hideImm();
        showProgress(false);
        // The reply is read only when checkNetState() returns true. A missing "code" key or any
        // other parse error is caught and only logged.
        if(checkNetState())
        {
            try
            {
                if("0".equals(jo.getString("code")))
                {
                    showToast(getApplicationContext(), "密码设置成功");
                    Intent i = new Intent();
                    i.putExtra("password", getItemText(R.id.et_password));
                    // The password is read back from the input field, not taken from the value
                    // that was sent.
                    setResult(100, i);
                    finish();
                }
                else
                {
                    showToast(getApplicationContext(), "密码设置失败");
                }
            }
            catch (Exception ex)
            {
                LogUtil.d(TAG, ex);
            }
        }
    }
}

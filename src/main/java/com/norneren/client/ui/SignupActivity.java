/*
 * Signs the current user up for an event whose type, id and price come from the launching Intent.
 * The form is prefilled from the app's cid and user name. It is checked when the button is tapped
 * and then posted as JSON through the app's Volley queue. The response code decides between a
 * success dialog, an error dialog or the payment screen. When payment returns, result 1 is always
 * reported back and the activity closes. Page and session analytics are paired in onResume and
 * onPause.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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

public class SignupActivity extends LemiActivity{

	private String TAG = "SignupActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_signup);
		setBackEvent(); 
		setSaveEvent();
		init();
	}

	private void init() {
		// The mobile field is prefilled with the cid, which doAdd also sends separately as "cid",
		// so the user can change the reserve mobile without changing the cid.
		setEditText(R.id.et_mobile, getApp().getCid());
		setEditText(R.id.et_name, getApp().getMy().getUserName());
	}

	private void saveData() {
		// The progress dialog is hidden in both listeners, so every reply or failure closes it.
		showProgress(this, "正在报名中...");
		JsonRequest jr = doAdd();

		JSONObject json = jr.getJsonObject();
		LogUtil.d(TAG, json.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://server.example/jsonclient", json,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jo) {
					LogUtil.d(TAG, jo.toString());
					hideProgress();
					doResult(jo);
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgress();
					// Network failures are only logged; no dialog tells the user anything.
					LogUtil.d(TAG, error);
				}
			});
		getApp().addToRequestQueue(req);
	}

	private void setSaveEvent() {
		Button btn_save = (Button) findViewById(R.id.btn_buy);
		btn_save.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in a fixed order (name, mobile, count), so only the first
				// blank one is reported.
				if (Util.isBlank(getEditText(R.id.et_name))) {
					showDialogOne(SignupActivity.this,"提示信息",
							"请输入姓名");
				} else if (Util.isBlank(getEditText(R.id.et_mobile))) {
					showDialogOne(SignupActivity.this,"提示信息",
							"请输入手机号码");
				} else if (Util.isBlank(getEditText(R.id.et_nums))) {
					showDialogOne(SignupActivity.this,"提示信息",
							"请输入人数");
				} else {
					saveData();
				}
			}
		});
	}

	private JsonRequest doAdd(){
		JsonRequest jr = new JsonRequest();
		jr.put("cmd", "70");
		jr.put("action", "2");
		jr.put("tid", "0");
		jr.put("cid", getApp().getCid());

		// The "actiontype", "id" and "price" extras must be set by the caller; this code does not
		// check them.
		jr.put("actiontype", getIntent().getStringExtra("actiontype"));
		jr.put("actionid", getIntent().getStringExtra("id"));
		jr.put("num", getEditText(R.id.et_nums));
		jr.put("price", getIntent().getStringExtra("price"));
		jr.put("reservemobile", getEditText(R.id.et_mobile));
		jr.put("reservename", getEditText(R.id.et_name));

		jr.put("oper", "1");
		jr.put("usertype", "0");

		return jr;
	}

	private void doResult(JSONObject jo) {
		try {
			
			if ("0".equals(jo.getString("code"))) {
				Intent intent = new Intent();
				// Result 1 is set before branching, so the caller sees success even when the user
				// goes on to pay.
				setResult(1, intent);
				
				String price = jo.getString("price");
				// Only a nonzero integer part means payment. For example, "12.00" and "5" go to
				// jumpToPay, while "0.50", "0.00", the free label or a blank price show success.
				if(!Util.isBlank(price) && !price.equals("免费") && !price.equals("0.00")){
					if(price.contains(".")){
						if(price.substring(0, price.indexOf(".")).equals("0")){
							showDialogOneWithClose(SignupActivity.this, "提示信息", "报名成功!");
						}else{
							jumpToPay(jo);
						}
					}else{
						jumpToPay(jo);
					}
				}else{
					showDialogOneWithClose(SignupActivity.this, "提示信息", "报名成功!");
				}
			} else if ("1038".equals(jo.getString("code"))) {
				showDialogOne(SignupActivity.this, "提示信息","报名失败，名额已满！");
			} else if ("1048".equals(jo.getString("code"))) {
				showDialogOne(SignupActivity.this, "提示信息","您已经报名了，无需重复报名，需要支付的活动，请前往（我的报名）支付！");
			} else {
				showDialogOne(SignupActivity.this, "提示信息","报名失败");
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", TAG, ex);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
		
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.mxVersion+TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
		
		MobclickAgent.onPause(this);
	}
	
	private void jumpToPay(JSONObject jo) {
		Intent intent = new Intent(this, ShopPayActivity.class);
		try {
			intent.putExtra("productname", jo.getString("title"));
			intent.putExtra("desc", "参赛者姓名:"+getEditText(R.id.et_name)+"\n电话:"+getEditText(R.id.et_mobile)+"\n报名编号:"+jo.getString("orderid"));
			intent.putExtra("amounts", jo.getString("price"));
			intent.putExtra("orderid", jo.getString("orderid"));
			// Request code 1 brings control back to onActivityResult once the payment screen
			// closes.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored, so the caller gets result 1 and this screen closes
		// whatever the payment outcome was.
		setResult(1);
		finish();
	}

}

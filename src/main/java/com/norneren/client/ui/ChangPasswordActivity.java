/*
 * Lets the user set a new password after confirming an SMS code. Tapping the get-code button
 * disables it, starts a one-second Timer countdown and sends an SMS whose code is generated
 * locally and kept in authCode. The Timer thread only decrements time and posts messages, while
 * myhandler updates the button on the main thread and finally resets it. The save button checks
 * the typed code against authCode and validates both password fields. Then saveData posts the
 * request built by doSave, and doResult turns the reply into a toast with back navigation, or a
 * failure dialog.
 */
package com.norneren.client.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChangPasswordActivity extends LemiActivity implements
		View.OnClickListener {
	private String TAG = "ChangPasswordActivity";
	/**
	 * Message ids for myhandler: the first refreshes the countdown label and the second ends the
	 * wait.
	 */
	private final int GET_MSG_UPDATE_TIME_CODE = 0x1001;
	private final int WAIT_TIME_END_CODE = 0x1002;
	/**
	 * Created on the main thread and bound to its looper, so handleMessage runs there and can
	 * update mGetCode even though the messages are sent from the Timer thread.
	 */
	Handler myhandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_MSG_UPDATE_TIME_CODE:
				mGetCode.setText(time + "秒后再次获取");
				break;
			case WAIT_TIME_END_CODE:
				getSmsClearTimerByhandler();
				break;
			}
		}

	};
	/**
	 * Seconds left before another code can be requested; it starts at 60, counts down in
	 * GetRegisterMsgTask and is set back to 60 when the wait ends.
	 */
	private int time = 60;
	private Timer mTimer;
	private Button mGetCode;
	private EditText et;
	private ImageView mDeleteNewPassword;
	private ImageView mDeleteConfirm;
	private EditText okpwd;
	/**
	 * The last code generated by doSendTask; it stays null until a code has been requested, so
	 * saving before that always reports a wrong code.
	 */
	private String authCode;

	// 取消计数器 使mGetCode恢复原样
	private void getSmsClearTimerByhandler() {
		// Stops the Timer so no more ticks are posted, then restores the button label, enables the
		// button again and resets time for the next request.
		mTimer.cancel();
		mTimer = null;
		mGetCode.setText("获取验证码");
		mGetCode.setEnabled(true);
		time = 60;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changpassword);
		setBackEvent();
		setSaveEvent();
		setShowPwdEvent();
		setGetCodeEvent();
		// setDeleteEvent must come after setShowPwdEvent, which assigns et and okpwd, the fields
		// the text watchers attach to.
		setDeleteEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown and drops queued handler messages, so no tick updates the button
		// after the activity is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (myhandler != null) {
			myhandler.removeCallbacksAndMessages(null);
		}
	}

	private void setSaveEvent() {
		Button save = (Button) findViewById(R.id.chang_save);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String code = getItemText(R.id.chang_code);
				// The checks run in order: an empty code first, then a code that differs from
				// authCode or an authCode shorter than 6 characters, then the password fields;
				// only the first failing check shows a toast.
				if (code == null || code.length() == 0)
					Util.toast("请输入验证码");
				else if (authCode == null || !authCode.equals(code)
						|| authCode.length() < 6)
					Util.toast("验证码不正确");
				else {
					String newPw = getEditText(R.id.chang_new);
					String confirmPw = getEditText(R.id.chang_confirm);

					// Each password must be non-blank and at least 6 characters, and the two must
					// match; e.g. "abc123" and "abc124" pass the length checks and then get the
					// mismatch toast.
					if (Util.isBlank(newPw)) {
						Util.toast(R.string.chang_new_empty);
					} else if(newPw.length()<6){
						Util.toast("请输入最少6位数的密码");
					}else if (Util.isBlank(confirmPw)) {
						Util.toast(R.string.chang_confirm_empty);
					}else if( confirmPw.length()<6){
						Util.toast("请输入最少6位数的密码");
					}else if (!newPw.equals(confirmPw)) {
						Util.toast(R.string.chang_dismatch);
					} else {
						// The request is sent only when checkNetState reports a connection.
						if (checkNetState())
							saveData();
					}
				}
			}
		});
	}

	private void saveData() {
		showProgress(true);
		JSONObject request = doSave().getJsonObject();
		JsonObjectRequest req = new JsonObjectRequest("http://www.app-server.example/jsonclient", request,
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
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(req);
	}

	/**
	 * The new password goes in both pwd and newPwd; tid is fixed to "0" and cid comes from the
	 * app.
	 */
	public JsonRequest doSave() {
		String newPwd = getEditText(R.id.chang_new);
		JsonRequest req = new JsonRequest();
		req.put("cmd", "8");
		req.put("action", "3");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("pwd", newPwd);
		req.put("newPwd", newPwd);
		return req;
	}

	private void doResult(JSONObject jo) {
		try {
			// On success a long toast is shown and onBackPressed leaves the screen; any other code
			// keeps the user here with a dialog, and a reply without code is only logged.
			if ("0".equals(jo.getString("code"))) {
				Toast.makeText(this, "修改密码操作成功", Toast.LENGTH_LONG).show();
				onBackPressed();
			} else {
				showDialogOne(this, "提示信息", "修改密码操作失败");
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "change pwd", ex);
		}
	}

	private void setShowPwdEvent() {
		final CheckBox showpwd = (CheckBox) findViewById(R.id.chang_show);
		et = (EditText) findViewById(R.id.chang_new);
		okpwd = (EditText) findViewById(R.id.chang_confirm);
		showpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields switch together between visible text and masked password input,
				// following the checkbox state.
				if (showpwd.isChecked()) {
					et.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					okpwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					et.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					okpwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}

	private void setGetCodeEvent() {
		mGetCode = (Button) findViewById(R.id.btn_getCode);
		mGetCode.setOnClickListener(this);
	}

	private void setDeleteEvent() {
		mDeleteNewPassword = (ImageView) findViewById(R.id.iv_delete1);
		mDeleteConfirm = (ImageView) findViewById(R.id.iv_delete2);
		mDeleteNewPassword.setOnClickListener(this);
		mDeleteConfirm.setOnClickListener(this);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// The clear icon shows only while the field holds text that is not just
				// whitespace, so a field of spaces keeps it hidden.
				if (et.getText().toString().trim().length() > 0) {
					mDeleteNewPassword.setVisibility(View.VISIBLE);
				} else {
					mDeleteNewPassword.setVisibility(View.INVISIBLE);
				}

			}
		});
		okpwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				if (okpwd.getText().toString().trim().length() > 0) {
					mDeleteConfirm.setVisibility(View.VISIBLE);
				} else {
					mDeleteConfirm.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_getCode:
			satartWaitReceiveMSG();
			break;
		case R.id.iv_delete1:
			// Clearing the text triggers the watcher above, which hides the matching clear icon
			// again.
			et.setText("");
			break;

		case R.id.iv_delete2:
			okpwd.setText("");
			break;
		}
	}

	private void doSendTask() {
		// Each request replaces authCode with a new code, so only the code from the latest SMS is
		// accepted when saving.
		authCode = Util.getAuthCode();
		String content = String.format("验证码:%s", authCode);
		JSONObject request = doQuery(content).getJsonObject();
		MyRequest.requestPost("http://www.app-server.example/jsonclient", request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.i(response.toString());
				Util.toast("短信验证码发送成功");
			}
			@Override
			public void onMyError(VolleyError error) {
				Util.toast("短信验证码发送失败");

			}
		});
	}

	private JsonRequest doQuery(String content) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "111");
		req.put("action", "1");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("type", "3");
		// The app's cid is sent both as cid and as the mobile field.
		req.put("mobile", getApp().getCid());
		req.put("content", content);
		return req;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart and onResume pair with onPageEnd and onPause below under my_changePassword,
		// so the analytics page span covers the time the screen is visible.
		MobclickAgent.onPageStart(UmengEventKey.my_changePassword);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.my_changePassword);
		
	
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.my_changePassword);
		MobclickAgent.onPause(this);

	
	}
	private class GetRegisterMsgTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread. With time starting at 60, the immediate first tick shows
			// 59 and the sixtieth tick shows 0. The next tick, about 60 seconds after the start,
			// posts the end message.
			if (time > 0) {
				time--;
				myhandler.sendEmptyMessage(GET_MSG_UPDATE_TIME_CODE);
			} else {
				// 计时结束
				myhandler.sendEmptyMessage(WAIT_TIME_END_CODE);
			}

		}
	}

	// 开启定时
	private void satartWaitReceiveMSG() {
		// The label shows the full 60 before the first tick; the Timer fires at once and then
		// every 1000 ms, and the SMS is sent after the countdown has started.
		mGetCode.setText(time + "秒后再次获取");
		mGetCode.setEnabled(false);
		mTimer = new java.util.Timer();
		mTimer.schedule(new GetRegisterMsgTask(), 0, 1000);
		doSendTask();
	}
}

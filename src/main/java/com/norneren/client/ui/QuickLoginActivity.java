/*
 * Runs a phone-number quick login in two network steps: requesting an SMS code, then checking the
 * typed code and asking the server to log in. The code is generated on the device and kept in
 * authCode. It is sent with the first request and compared locally before the second request is
 * sent. A Timer counts down the resend delay on its own thread and posts messages to myhandler, so
 * every view change happens on the UI thread. On success the activity returns RESULT_OK to whoever
 * started it, carrying the server's JSON and the phone number.
 */
package com.norneren.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷登录
 */
public class QuickLoginActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "QuickLoginActivity";
	private ImageView back;
	private TextView tv_title;
	private EditText phone_nubmer_et;
	private EditText verification_code_et;
	private LinearLayout get_code_linear;
	private TextView get_verification_code_tv;
	/**
	 * Code generated for the last SMS request. It is null until a code is requested and replaced
	 * on each new request, so only the latest code passes quickLogin.
	 */
	private String authCode;
	private Timer mTimer;
	/**
	 * Phone number captured when the login request is sent, not when it succeeds. It is returned
	 * as the userName extra.
	 */
	private String mUserName = "";
	/**
	 * Seconds left before another code may be requested. The timer thread decrements it; the
	 * handler displays it and resets it to 60.
	 */
	private int time = 60;
	/**
	 * Message codes for myhandler: a countdown tick, countdown end (also used when the server
	 * rejects the number), SMS sent, and login verified.
	 */
	private final int GET_MSG_UPDATE_TIME_CODE = 4097;
	private final int WAIT_TIME_END_CODE = 4098;
	private final int GET_SMS_SUCCESS_CODE = 4099;
	private final int SMS_VERIFICATION_SUCCESS_CODE = 4100;
	private LinearLayout parentView;
	private Button quick_verification_button;
	
	/**
	 * Ends the countdown on the UI thread: stops the timer, restores the label, re-enables the
	 * get-code area and resets time to 60 so the next request waits the full period.
	 */
	private void getSmsClearTimerByhandler() {
        mTimer.cancel();
        mTimer = null;
        get_verification_code_tv.setText("获取验证码");
        get_code_linear.setEnabled(true);
        time = 60;
    }

    /**
     * The verify button stays hidden from initView until the server reports that the SMS was sent.
     */
    private void getSmsSuccessByhandler() {
        quick_verification_button.setVisibility(View.VISIBLE);
    }

    /**
     * 验证短信成功
     */
    private void verificationSmsSuccessByhandler(String Msg) {
        // Hands the login response and the phone number back to the calling activity, then closes
        // this one.
        Intent i = new Intent();
        i.putExtra("response", Msg);
        i.putExtra("userName", mUserName);
        setResult(RESULT_OK, i);
        finish();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_login);
		initActivity();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stop the countdown and drop queued handler messages so no tick or result touches views
		// after destruction.
		if(mTimer!= null) {
			mTimer.cancel();
		}
		
		if(myhandler!= null) {
			myhandler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.my_quick_login);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.my_quick_login);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.my_quick_login);
        MobclickAgent.onPause(this);
	}
	
	private void initActivity() {
		initView();
		setViewListener();
	}

	private void initView() {
		back = (ImageView)findViewById(R.id.back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("快捷登录");
		phone_nubmer_et = (EditText)findViewById(R.id.phone_nubmer_et);
		verification_code_et = (EditText)findViewById(R.id.verification_code_et);
		get_code_linear = (LinearLayout)findViewById(R.id.get_code_linear);
		get_verification_code_tv = (TextView)findViewById(R.id.get_verification_code_tv);
		parentView = (LinearLayout)findViewById(R.id.parentView);
		quick_verification_button = (Button)findViewById(R.id.quick_verification_button);
		// Hidden until GET_SMS_SUCCESS_CODE arrives, so a login can't be attempted before a code
		// has been requested.
		quick_verification_button.setVisibility(View.GONE);
	}
	
	private void setViewListener() {
		back.setOnClickListener(this);
		get_code_linear.setOnClickListener(this);
		quick_verification_button.setOnClickListener(this);
		parentView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finishActivity();
			break;
			
		case R.id.parentView:
			// Tapping the blank parent area only hides the keyboard.
			Util.hideSoftInputView(this);
			break;
			
		case R.id.get_code_linear:
			satartWaitReceiveMSG();
			break;
			
		case R.id.quick_verification_button:
			quickLogin();
			break;
			
		default:
			break;
		}
	}

	private void finishActivity() {
		finish();
        // The left-to-right animation is applied right after finish so the screen slides back out.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}
	
	private void satartWaitReceiveMSG() {
		String mobile = phone_nubmer_et.getText().toString().trim();
        if(mobile== null || mobile.length()!= 11) {
            Util.showToast(this,"请输入正确手机号码");
            return;
        }

        // Label and disable the get-code area first, then start a tick every 1000 ms with no
        // initial delay, so the first tick immediately drops 60 to 59. The request is sent only
        // after the timer starts.
        get_verification_code_tv.setText(time + "秒后再次获取");
        get_code_linear.setEnabled(false);
        mTimer = new Timer();
        mTimer.schedule(new GetRegisterMsgTask(), 0, 1000);

        doSendTask(mobile);
	}
	
	private void doSendTask(String phone) {
        // A fresh code is generated for each request and sent both in the SMS text and as captcha;
        // quickLogin later compares the typed entry against this same value.
        authCode = Util.getAuthCode();
        String content = String.format("验证码:%s", authCode);
        JSONObject jsonObject = doQuery(content, phone, authCode).getJsonObject();
        MyRequest.requestPost("http://www.appserver.example/jsonclient",
        		jsonObject, TAG, new VolleyInterface() {
			
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.i(response.toString());
				parserGetSMSResponseJson(response);
				
			}
			
			@Override
			public void onMyError(VolleyError error) {
				// A network failure only shows a toast; the countdown keeps running until it ends
				// on its own.
				Util.toast("短信验证码发送失败");
			}
		});
    }

    /**
     * Fixed fields for the send-code request. Register1Activity sends the same command and action
     * with type 0 and no captcha.
     */
    private JsonRequest doQuery(String content, String phone, String code) {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "111");
        jsonRequest.put("action", "1");
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", phone);
        jsonRequest.put("type", "2");
        jsonRequest.put("mobile", phone);// 手机号码
        jsonRequest.put("content", content);// 短信验证码
        jsonRequest.put("captcha", code);
        return jsonRequest;
    }
    
    private void parserGetSMSResponseJson(JSONObject jsonObject) {
		try {
			String code = jsonObject.getString("code");
			String showMsg = "";
			// Code 1014 ends the countdown at once so the button returns. Every other code,
			// including unknown ones, counts as sent and reveals the verify button. A missing code
			// field throws JSONException, which is only printed.
			if ("1014".equals(code)) {
				showMsg = "该手机号码没有注册过,不能快捷登录!";
				myhandler.sendEmptyMessage(WAIT_TIME_END_CODE);
			} else {
				showMsg = "短信验证码发送成功,请注意查收!";
				myhandler.sendEmptyMessage(GET_SMS_SUCCESS_CODE);
			}
			Util.toast(showMsg);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    private void quickLogin() {
        String code = verification_code_et.getText().toString().trim();
        
        // Checks run in order: length 6, match with the local authCode, then an 11-character
        // number. The first failure shows a toast and stops. If no code was ever requested,
        // authCode is null and every entry fails the match.
        if(code == null || code.length() != 6) {
        	Util.showToast(this,"验证码为空或者不足6位");
            return;
        }
        
        if(authCode == null || !authCode.equals(code)) {
        	Util.showToast(this,"验证码不正确");
            return;
        }

        String mobile = phone_nubmer_et.getText().toString().trim();
        if(mobile== null || mobile.length()!= 11) {
            Util.showToast(this,"请输入正确手机号码");
            return;
        }

        qucikLoginRequest(code,mobile);
    }
    
    private void qucikLoginRequest(String code,String account) {
        // Stored before the request so the result intent carries the number this login used.
        mUserName = account;
        JSONObject jsonObject = getQuickLoginInfo(code, account).getJsonObject();
        MyRequest.requestPost("http://www.appserver.example/jsonclient",
        		jsonObject, TAG, new  VolleyInterface() {
					
					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.i(response.toString());
						parserQuickLoginJson(response);
					}
					
					@Override
					public void onMyError(VolleyError error) {
						Util.toast("快捷登录失败");
					}
				});
        
    }
    
    /**
     * The login request carries only the phone number (as cid) and the typed code, under command
     * 111 action 3.
     */
    private JsonRequest getQuickLoginInfo(String code,String account) {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "111");
        jsonRequest.put("action", "3");
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", account);
        jsonRequest.put("captcha", code);
        return jsonRequest;
    }
    
    private void parserQuickLoginJson(JSONObject jsonObject) {
		try {
			String code = jsonObject.getString("code");
			// 1036 and 1037 only show a toast. Both 0 and 1006 count as success. Any other code
			// falls through with no message.
			if ("1036".equals(code)) {
				//过期
				Util.showToast(this,"验证已经过期");
				
			} else if ("1037".equals(code)) {
				//验证码匹配失败
				Util.showToast(this,"验证码匹配失败");
				
			} else if ("0".equals(code) || "1006".equals(code)) {
				//验证成功
				Util.showToast(this,"验证成功，即将进行登录");
				String Msg = jsonObject.toString();
				// The whole response goes to the handler as a String, so the result intent is
				// built on the UI thread.
				myhandler.sendMessage(myhandler.obtainMessage(SMS_VERIFICATION_SUCCESS_CODE, Msg));
			} 
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Built as a field while the activity is constructed, so it is tied to the UI thread's looper
     * even when messages come from the Timer thread.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_MSG_UPDATE_TIME_CODE:
                    get_verification_code_tv.setText(time+"秒后再次获取");
                    break;
                case WAIT_TIME_END_CODE:
                    getSmsClearTimerByhandler();
                    break;
                case GET_SMS_SUCCESS_CODE:
                    getSmsSuccessByhandler();
                    break;
                case SMS_VERIFICATION_SUCCESS_CODE:
                    verificationSmsSuccessByhandler(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Runs on the Timer's thread once per second. While time is above 0 it decrements it and posts
     * a tick, so the label shows 59 down to 0. The next run, about 60 s after the start, posts the
     * end message, and the handler cancels the timer.
     */
    private class GetRegisterMsgTask extends TimerTask {

        @Override
        public void run() {
            if (time > 0) {
                time--;
                myhandler.sendEmptyMessage(GET_MSG_UPDATE_TIME_CODE);
            } else {
                myhandler.sendEmptyMessage(WAIT_TIME_END_CODE);
            }

        }
    }
    
}

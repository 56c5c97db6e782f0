/*
 * Collects a phone number, an SMS code and a password for a new account, then passes the number
 * and password on to RegisterActivity1. Sending a code works like the quick login screen: a
 * device-generated code is sent by SMS, and a Timer counts down the resend delay on its own
 * thread. myhandler applies the label and button changes on the UI thread. register() checks, in
 * order, the agreement box, the code against the local copy, the password and the number before
 * moving on. A result with code 100 is passed back up with the password and number.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
 * setBackEvent, showToast, hideSoftInputView and getItemText are inherited from the superclass.
 */
public class Register1Activity extends LemiActivity implements View.OnClickListener {
	private static final String TAG = Register1Activity.class.getSimpleName();
	private Button btn_getCode;
	private EditText et_mobile;
	private View parentframe;
	private TextView tv_agreement_link;
	private CheckBox cb_agreement;
	private EditText et_password;
	private TextView mTitle;
	private TextView register_buton;
	private EditText verification_code_et;
	private Timer mTimer;
	/**
	 * Resend countdown in seconds, decremented by the timer thread and reset to 60 when it ends.
	 */
	private int time = 60;
	private final int GET_MSG_UPDATE_TIME_CODE = 4097;
    private final int WAIT_TIME_END_CODE = 4098;
    private final int GET_SMS_SUCCESS_CODE = 4099;
    /**
     * Latest generated SMS code. It is null until a code is requested, and until then register()
     * rejects every entry.
     */
    private String authCode;

    /**
     * Stops the countdown and restores the get-code button's label and enabled state; time goes
     * back to 60 for the next request.
     */
    private void getSmsClearTimerByhandler() {
        mTimer.cancel();
        mTimer = null;
        btn_getCode.setText(getResources().getString(R.string.get_identifying_code));
        btn_getCode.setEnabled(true);
        time = 60;
    }
    
    /**
     * Runs once the server accepts the SMS request: sets the register button clickable and
     * switches it to the red and white colors.
     */
    private void getSmsSuccessByhandler() {
    	register_buton.setClickable(true);
        register_buton.setBackgroundColor(getResources().getColor(R.color.red_light));
        register_buton.setTextColor(getResources().getColor(R.color.common_white));
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register1);
		setBackEvent();
		// initView must run before setListener, which attaches listeners to the views it finds.
		initView();
		setListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTimer!= null) {
			mTimer.cancel();
		}
		// Cancel the countdown and clear pending messages so nothing updates views after
		// destruction.
		if(myhandler!= null) {
			myhandler.removeCallbacksAndMessages(null);
		}
	}

	private void initView() {
		verification_code_et = (EditText) findViewById(R.id.verification_code_et);
		btn_getCode = (Button) findViewById(R.id.btn_getCode);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		parentframe = findViewById(R.id.parentframe);
		tv_agreement_link = (TextView) findViewById(R.id.tv_agreement_link);
		cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
		et_password = (EditText) findViewById(R.id.et_password);
		mTitle = (TextView) this.findViewById(R.id.tv_common_title);
		mTitle.setText(getResources().getString(R.string.register_m));
		register_buton = (TextView) this.findViewById(R.id.register_buton);
		// Set not clickable here; getSmsSuccessByhandler sets it clickable again and restyles it.
		register_buton.setClickable(false);
	}

	private void setListener() {
		btn_getCode.setOnClickListener(this);
		parentframe.setOnClickListener(this);
		tv_agreement_link.setOnClickListener(this);
		cb_agreement.setOnClickListener(this);
		register_buton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parentframe:
			hideSoftInputView();
			break;

		case R.id.btn_getCode:
			satartWaitReceiveMSG();
			break;

		// The braces give cls its own scope within this case.
		case R.id.tv_agreement_link: {
			Class cls = AgreementActivity.class;
			openNewActivity(cls);
			break;
		}
			
		case R.id.register_buton:
			register();
			break;

		default:
			break;
		}
	}

	/**
	 * Ignores a null class; otherwise opens it with the right-to-left slide used for forward
	 * navigation.
	 */
	private void openNewActivity(Class cls) {
		if (cls != null) {
			Intent i = new Intent(this, cls);
			startActivity(i);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 is handled: the returned password and the typed number are passed
		// up with the same code, and this screen closes. Other results are ignored. For code 100,
		// data must be non-null.
		if (resultCode == 100) {
			Intent myIntent = new Intent();
			myIntent.putExtra("password", data.getStringExtra("password"));
			myIntent.putExtra("mobile", getItemText(R.id.et_mobile));
			setResult(100, myIntent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	    MobclickAgent.onEvent(this, UmengEventKey.register);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Validates an 11-character number and moves focus to the code field. Then it labels and
	 * disables the button and starts a 1000 ms tick with no initial delay before sending, so the
	 * first tick drops 60 to 59.
	 */
	private void satartWaitReceiveMSG() {
        String mobile = et_mobile.getText().toString().trim();
        if (mobile == null || mobile.length() !=  11) {
            showToast(this,getResources().getString(R.string.please_enter_the_correct_phone_number));
            return;
        }
        verification_code_et.requestFocus();
        btn_getCode.setText(time + getResources().getString(R.string.seconds_after_the_acquisition));
        btn_getCode.setEnabled(false);
        mTimer = new Timer();
        mTimer.schedule(new GetRegisterMsgTask(), 0, 1000);

        doSendTask(mobile);
    }

    private void doSendTask(String phone) {
	        // A new code is made for each request and embedded in the SMS text. Unlike the quick
	        // login request, it is not also sent as a captcha field.
	        authCode = Util.getAuthCode();
	        String content = String.format("验证码:%s", authCode);
	        JSONObject jsonObject = doQuery(content, phone).getJsonObject();
	        MyRequest.requestPost("http://www.appserver.example/jsonclient",
	        		jsonObject, TAG, new VolleyInterface() {
				
				@Override
				public void onMySuccess(JSONObject response) {
					LogUtil.i(response.toString());
					parserGetSMSResponseJson(response);
				}
				
				@Override
				public void onMyError(VolleyError error) {
					// A failure only shows a toast; the countdown continues until it ends.
					Util.toast(getResources().getString(R.string.SMS_verification_code_sent_failed));
				}
			});

    }

    /**
     * Send-code request with type 0. The quick login screen sends the same command and action with
     * type 2.
     */
    private JsonRequest doQuery(String content, String phone) {
    	JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "111");
        jsonRequest.put("action", "1");
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", phone);
        jsonRequest.put("type", "0");
        jsonRequest.put("mobile", phone);// 手机号码
        jsonRequest.put("content", content);// 短信验证码
        return jsonRequest;

    }

	private void parserGetSMSResponseJson(JSONObject jsonObject) {
		try {
			String code = jsonObject.getString("code");
			String showMsg = "";
			// 1013 shows the already-registered message and ends the countdown so the button
			// returns. Any other code counts as sent and restyles the register button. A missing
			// code field throws, is printed, and changes nothing.
			if ("1013".equals(code)) {
				showMsg = getResources().getString(R.string.phone_number_has_been_registered);
				myhandler.sendEmptyMessage(WAIT_TIME_END_CODE);
			} else {
				showMsg = getResources().getString(R.string.SMS_verification_code_sent_successfully_please_check);
				myhandler.sendEmptyMessage(GET_SMS_SUCCESS_CODE);
			}
			Util.toast(showMsg);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void register() {
		CheckBox cb = (CheckBox) findViewById(R.id.cb_agreement);
		// Checks in order: agreement box, code length 6, match with authCode, password of at least
		// 6 characters, 11-character number. For example, a checked box with code 123456 but no
		// code requested stops at the match, because authCode is null.
		if (!cb.isChecked()) {
			showToast(this,getResources().getString(R.string.please_read_and_agree_to_the_letter_of_credit_service_agreement));
			return;
		} 
		
		String code = verification_code_et.getText().toString().trim();
        if (("".equals(code)) || (code == null) || code.length() != 6) {
        	showToast(this,getResources().getString(R.string.verification_code_is_empty_or_less_than_six));
            return;
        }
        
        if (authCode == null || !authCode.equals(code)) {
        	showToast(this,getResources().getString(R.string.verification_code_is_not_correct));
            return;
        }
        
        String password = et_password.getText().toString().trim();
		if (password == null || password.length() < 6) {
			showToast(this,getResources().getString(R.string.please_enter_password_with_a_minimum_of_six_digits));
			return;
		}
		
		String mobile = et_mobile.getText().toString().trim();
		if (mobile == null || mobile.length() != 11) {
			showToast(this,getResources().getString(R.string.please_enter_the_correct_phone_number));
			return;
		}
		// Passes the trimmed number and password to RegisterActivity1 without a server call; this
		// screen stays open underneath.
		Intent intent = new Intent(this, RegisterActivity1.class);
		intent.putExtra("mobile", et_mobile.getText().toString().trim());
		intent.putExtra("password", et_password.getText().toString().trim());
		startActivity(intent);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	
	/**
	 * Sends command 13 action 2 with the number and password, and hands the reply to
	 * parserRegisterJson.
	 */
	private void registerRequest(String password,String mobile) {
        JSONObject jsonObject = doAdd(password,mobile).getJsonObject();
        MyRequest.requestPost("http://www.appserver.example/jsonclient",
        		jsonObject, TAG, new VolleyInterface() {
					
					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.i(response.toString());
						parserRegisterJson(response);
					}
					
					@Override
					public void onMyError(VolleyError error) {
						Util.toast(getResources().getString(R.string.register_failure));
					}
				});
    }
	
	private void parserRegisterJson(JSONObject jsonObject) {
		try {
			String code = jsonObject.getString("code");
			// 0 opens RegisterActivity1 with the same extras register() sends. 1014 is ignored
			// with no message. 1 shows the account-exists toast, and every other code shows the
			// failure toast; both use the application context.
			if(("0").equals(code)) {
				//注册成功
				Intent intent = new Intent(this, RegisterActivity1.class);
				intent.putExtra("mobile", et_mobile.getText().toString().trim());
				intent.putExtra("password", et_password.getText().toString().trim());
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				
			} else if(("1014").equals(code)) {
				//不做提示
				
			} else if(("1").equals(code)) {
				//账号已经存在
				showToast(getApplicationContext(),getResources().getString(R.string.account_already_exists));
				
			} else {
				//注册失败
				showToast(getApplicationContext(),  getResources().getString(R.string.register_failure));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * The number goes into both mobile and cid, and the password is sent as given.
     */
    private JsonRequest doAdd(String password,String mobile) {
    	JsonRequest jsonRequest = new JsonRequest();
    	jsonRequest.put("cmd", "13");
    	jsonRequest.put("action", "2");
    	jsonRequest.put("tid", "0");
    	jsonRequest.put("mobile", mobile);
    	jsonRequest.put("cid", mobile);
    	jsonRequest.put("pwd", password);
        return jsonRequest;
    }
	
	/**
	 * Built as a field during construction, so it runs on the UI thread's looper; the TimerTask
	 * posts to it from its own thread.
	 */
	Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_MSG_UPDATE_TIME_CODE:
                	// The label is rebuilt on every tick from the current time plus the suffix
                	// string.
                	btn_getCode.setText(time+Register1Activity.this.getResources().getString(R.string.seconds_after_the_acquisition));
                    break;
                case WAIT_TIME_END_CODE:
                    getSmsClearTimerByhandler();
                    break;
                case GET_SMS_SUCCESS_CODE:
                    getSmsSuccessByhandler();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Each run decrements time while it is above 0 and posts a tick. Once time is 0, the next run,
     * about 60 s after the start, posts the end message, and the handler cancels the timer.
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

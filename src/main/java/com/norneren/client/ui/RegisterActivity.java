/*
 * Drives a phone-number registration screen: the user asks for an SMS verification code, which is
 * made locally and sent through an HTTP gateway on a background thread, then submits phone, code
 * and two matching passwords. A valid submit starts two things at once: the activity's own run()
 * as a 10-second timeout watcher, and a MyRegisterEvent AsyncTask that posts the server's result
 * code to timeHandler. The flags isGetResult, isTimeOut and isFinish are shared between the UI
 * thread and the watcher thread to coordinate them. mHandler shows the gateway and timeout toasts,
 * while timeHandler drives the 60-second resend countdown and shows the registration result.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class RegisterActivity extends LemiActivity implements Runnable{
	//定义控件
	private LinearLayout rl=null;
	private CheckBox cb;
	private Button registerWeixiaoyuan ;
	private TextView register ;
	private Button testReg;
	private EditText Regresult;
	private EditText edittextInputPhoneNum;
	private EditText edittextTextCheckNum;
	private EditText edittextNewPassword;
	private EditText edittextComfirmPassword;
	private TextView buttonGetTextCheckNum;
	//定义验证码时间处理Handler
	private TimeHandler timeHandler;
	/**
	 * Holds the task most recently started, so run() can cancel it when the timeout expires.
	 */
	private MyRegisterEvent asyncRegister;
	/**
	 * Set only when a code is requested; until then it is null and every submit asks the user to
	 * fetch a code first.
	 */
	private String authCode;
	/**
	 * Set true on the UI thread when a result (what 3) reaches timeHandler; the watcher polls it.
	 */
	private boolean isGetResult = false;
	private boolean isTimeOut = false;
	/**
	 * True while no registration is in progress; a submit sets it false and only the watcher sets
	 * it back.
	 */
	private boolean isFinish = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		initControl();
		setRelativeLayoutEvent();
		setBackEvent();
		setButtonGetTextCheckNumEvent();
		setRegisterEvent();
		setAgreementEvent();
		setCheckBoxEvent();

		// Looked up after the setup calls; myRegister writes its progress text here.
		Regresult = (EditText) findViewById(R.id.reg_result);
		
		setGuestureEvent(this, R.id.sv);
		setGuestureEvent(this, R.id.rl);
	}
	
	private void initControl() {
		rl = (LinearLayout) findViewById(R.id.rl);
		cb = (CheckBox) findViewById(R.id.cb_agreement);
		registerWeixiaoyuan = (Button) findViewById(R.id.login_register);
		register = (TextView) findViewById(R.id.tv_agreement_link);
		buttonGetTextCheckNum = (TextView) findViewById(R.id.Button_GetTextCheckNum);
		edittextInputPhoneNum = (EditText) findViewById(R.id.EditText_InputPhoneNum);
		edittextTextCheckNum = (EditText) findViewById(R.id.EditText_TextCheckNum);
		edittextNewPassword = (EditText) findViewById(R.id.EditText_NewPassword);
		edittextComfirmPassword = (EditText) findViewById(R.id.EditText_ComfirmPassword);
		timeHandler = new TimeHandler();
		// The link's clickability follows the checkbox only here; later checkbox changes toggle
		// the submit button instead.
		register.setClickable(cb.isChecked());
	}
	
	private void setRelativeLayoutEvent(){
		View.OnTouchListener otl = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// Touching the background moves focus off the edit fields; returning false
					// lets the touch reach other handlers.
					rl.setFocusable(true); 
					rl.setFocusableInTouchMode(true);
					rl.requestFocus();
				return false;
			}
		};
		rl.setOnTouchListener(otl);
	}
	
	private void setCheckBoxEvent(){	
		CompoundButton.OnCheckedChangeListener listener=new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same view as registerWeixiaoyuan, so submitting is possible only while the
				// agreement box is checked.
				Button register = (Button)findViewById(R.id.login_register);
				register.setEnabled(isChecked);
			}
		};
		cb.setOnCheckedChangeListener(listener);
	}
	
	private void setRegisterEvent(){
		registerWeixiaoyuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isFinish){
					if (!Util.isNetWorkAvailable(RegisterActivity.this)) {
						Toast.makeText(RegisterActivity.this, "网络未开启", Toast.LENGTH_SHORT).show();
					}else{	
						String phoneNum = edittextInputPhoneNum.getText().toString();
						String textCheckNum = edittextTextCheckNum.getText().toString();
						String newPassword = edittextNewPassword.getText().toString();
						String comfirmPassword = edittextComfirmPassword.getText().toString();
						// toString() never returns null, so this effectively tests authCode: on a
						// fresh screen with no code requested it falls to the else branch.
						if(authCode!=null && textCheckNum!=null)
						{
							// Requires exactly 11 characters, e.g. a 10-digit entry is rejected;
							// the length-zero test is already covered by the second test.
							if(phoneNum.length()==0 || phoneNum.length()!=11)
							{
								Toast.makeText(RegisterActivity.this, "您输入的手机号码不正确,请检查后重新输入", Toast.LENGTH_SHORT).show();
							}else if(!newPassword.equals(comfirmPassword)){
								Toast.makeText(RegisterActivity.this, "您两次输入密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
							}else if(!authCode.equals(textCheckNum)){
								Toast.makeText(RegisterActivity.this, 
										"您输入的验证码有错,请重新输入", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(RegisterActivity.this, "注册中，请稍后...", Toast.LENGTH_SHORT).show();
								LogUtil.v("register", "异步注册任务开始");
								//启动线程处理注册超时
								(new Thread(RegisterActivity.this)).start();
								isGetResult = false;
								// Blocks further taps, which get the "please wait" toast, until
								// the watcher sets it back.
								isFinish = false;
								isTimeOut = false;
								//开始异步注册
								asyncRegister = new MyRegisterEvent();
								asyncRegister.execute();
							}
						}else{
							Toast.makeText(RegisterActivity.this, "请再次获取验证码", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(RegisterActivity.this, "注册中，稍等^_^", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	//"米信软件许可及服务协议"
	private void setAgreementEvent(){	
		Spanned spanned = Html.fromHtml("<u>米信软件许可及服务协议</u>");
		register.setText(spanned);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(RegisterActivity.this,AgreementActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				
			}
		});
		
		
	}
	
	//获取验证码处理过程
	private void setButtonGetTextCheckNumEvent(){
		buttonGetTextCheckNum.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (!Util.isNetWorkAvailable(RegisterActivity.this)) {
					Toast.makeText(RegisterActivity.this, "网络未开启", Toast.LENGTH_SHORT).show();
				}else{
					String phoneNum = edittextInputPhoneNum.getText().toString();
					if(phoneNum.length()==0 || phoneNum.length()!=11)
					{
						Toast.makeText(RegisterActivity.this, "您输入的手机号码不正确,请检查后重新输入", Toast.LENGTH_SHORT).show();
					}
					else
					{
						//发送验证码短信
						authCode = Util.getAuthCode();
						String strURL = "http://" + System.getProperty("sms.gateway", "203.0.113.10:8180") + "/Service.asmx/SendMessage?Id=300&Name=example_user&Psw=PASSWORD_PLACEHOLDER%s&Message=验证码:%s【米信】&Phone=%s&Timestamp=0";
						// The three %s are filled in order: "%20" (an encoded space), the code,
						// then the phone number.
						final String url = String.format(strURL, "%20",authCode,phoneNum);
						// The gateway is called off the main thread; mHandler shows the outcome.
						new Thread() {
							public void run() {
								String result = Util.getStringFromNetInterface(url);
								// A null response becomes an empty stream; a parsed state of 1
								// posts message 1, any other state posts 2.
								InputStream inStr = new ByteArrayInputStream(result == null ? new byte[0] : result.getBytes());
								int resCode = Util.getStateFromNetInterface(inStr);
								mHandler.sendEmptyMessage(resCode == 1 ? 1 : 2);
							}
						}.start();
						//设置按钮不可用
						buttonGetTextCheckNum.setClickable(false);
						new TimeThread().start();
					}
				}	
			}
		});
	}
	
	//注册超时处理线程
	@Override
	public void run() {
		// Polls every 300 ms. If no result has come after 10000 ms, it cancels the task and posts
		// message 0.
		Long startTime = System.currentTimeMillis();
		while(!isTimeOut){
			if(isGetResult){
				isTimeOut = true;
				isFinish = true;
			}else if(System.currentTimeMillis()-startTime>=10000){
				isTimeOut = true;
				isFinish = true;
				if (asyncRegister != null && !asyncRegister.isCancelled())
					asyncRegister.cancel(true);
				// Checked again so that a result arriving just before the deadline suppresses the
				// timeout toast.
				if(!isGetResult)
				mHandler.sendEmptyMessage(0);
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				LogUtil.d("mx", e);
			}
		}
		
	}

	//注册超时处理UI更新Handler
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What codes: 0 is registration timeout, 1 is SMS sent, and 2 is SMS failed.
			if (msg.what == 0) {
				Toast.makeText(RegisterActivity.this, "服务器无响应，请稍后尝试", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				Toast.makeText(RegisterActivity.this, "短信发送成功", Toast.LENGTH_SHORT).show();
				LogUtil.v("ddd", "sucess");
			} else if (msg.what == 2) {
				Toast.makeText(RegisterActivity.this, "短信发送失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	/**
	 * Sends the same request as MyRegisterEvent, but on the calling thread, and returns the raw
	 * response, or null if sending throws.
	 */
	public String myRegister() {
		Regresult.setText("注册开始：");
		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", "13");
		jsonRequest.put("action", "2");
		jsonRequest.put("tid", "0");
		jsonRequest.put("mobile", edittextInputPhoneNum.getText().toString());
		// The phone number is sent as both mobile and cid.
		jsonRequest.put("cid", edittextInputPhoneNum.getText().toString());
		jsonRequest.put("pwd", edittextNewPassword.getText().toString());
		String content=null;
		try {
			content = sendRequestToServer(this, jsonRequest);
		} catch (Exception e) {
			LogUtil.d("mx", e);
		}
		return content;
	}
	
	private class MyRegisterEvent extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			JsonRequest jsonRequest = new JsonRequest();
			jsonRequest.put("cmd", "13");
			jsonRequest.put("action", "2");
			jsonRequest.put("tid", "0");
			jsonRequest.put("mobile", edittextInputPhoneNum.getText().toString());
			jsonRequest.put("cid", edittextInputPhoneNum.getText().toString());
			jsonRequest.put("pwd", edittextNewPassword.getText().toString());
			String content;
			try {
				content = sendRequestToServer(RegisterActivity.this, jsonRequest);
				// Any failure here (network, bad JSON, missing "code") is only logged and no
				// message is posted, so the watcher reports a timeout after 10 seconds.
				JSONObject jo = new JSONObject(content);
				Message message = timeHandler.obtainMessage();
				message.what = 3;
				message.obj = jo.getString("code");
				message.sendToTarget();
				
			} catch (Exception e) {
				LogUtil.d("mx", e);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Handles both the resend countdown (what 1 and 0) and the registration result (what 3), all
	 * on the UI thread.
	 */
	private class TimeHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				buttonGetTextCheckNum.setClickable(false);
				buttonGetTextCheckNum.setText(msg.obj+"");
			}else if(msg.what==0){
				buttonGetTextCheckNum.setClickable(true);
				buttonGetTextCheckNum.setText(msg.obj+"");
			}else if(msg.what==3){
				isGetResult = true;
				// "0" closes the screen, "1" means the account exists and "2" means failure. Any
				// other code shows nothing but still counts as a result.
				if("0".equals((String)msg.obj)){
					Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					finish();
				}else if("1".equals((String)msg.obj)){
					Toast.makeText(RegisterActivity.this, "账号已存在", Toast.LENGTH_SHORT).show();
				}else if("2".equals((String)msg.obj)){
					Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
				}
			}
		
		}
	}
	
	private class TimeThread extends Thread{
		@Override
		public void run() {
			super.run();

			// Counts about one tick per second: the first tick shows 59 and the 60th posts what 0,
			// restoring the original label and re-enabling the button.
			int count = 60;
			boolean isLoop = true;
			while(isLoop){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					LogUtil.d("mx", e);
				}
				count--;
				if(count==0){
					
					isLoop = false;
					Message mess = timeHandler.obtainMessage();
					mess.what = 0;
					mess.obj = "获取验证码";
					mess.sendToTarget();
				}else{
					
					Message mess = timeHandler.obtainMessage();
					mess.what = 1;
					mess.obj = count+"秒后重新获取";
					mess.sendToTarget();
				}
			}
		}
	}
}

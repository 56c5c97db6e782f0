/*
 * Runs the login screen, which shows one of three panels at a time inside a single container:
 * password login, phone entry for an SMS code, and code entry. Password, SMS-code and QQ/WeChat
 * logins each build a JsonRequest and post it through MyRequest. Every successful reply ends in
 * parserQuickLoginJson, which stores the session data and, when a token is present, passes control
 * to the handler field to connect RongIM. That handler then saves the credentials and opens
 * LeMeClientActivity. Fields such as username, authCode and mytoken, and the static LOGIN_TYPE and
 * THIRD_LOGIN, carry state from a click to the later network callbacks, so each must be set before
 * its request starts.
 */
package com.norneren.client.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.ui.LeMeClientActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.im.handle.LoginCache;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MyBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.mob.tools.utils.UIHandler;
import com.sea_monster.common.Md5;

import io.rong.app.RongCloudEvent;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformActionListener to receive QQ/WeChat profile results. It also implements
 * Handler.Callback, so messages that UIHandler posts with this activity arrive in
 * handleMessage(Message), which is separate from the handler field that processes the WHAT_ codes.
 */
public class NewLoginActivity extends LemiActivity implements OnClickListener,PlatformActionListener, Callback {
	private static String TAG = NewLoginActivity.class.getSimpleName();
	/**
	 * These MSG_ codes are read only by handleMessage(Message). They share the values 1 and 2 with
	 * the WHAT_ codes without clashing, because the two sets go to different handlers.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR= 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private static final int MSG_QQ_NOT_BOUND = 6;
	

	private RelativeLayout mNoneLayout;
	private RelativeLayout mMiddleLayout,mQuickMiddleLayout,mQuickMiddleLayoutTwo;

	private ImageView login_login_qq,login_login_wechat;
	private TextView login_quick_tv, forget_password, login_register, tv_change,tv_to_quick_one;
	private EditText login_username, login_password,et_login_mobile,et_login_code;
	private Button login_login,btn_getCode,tv_login_finish;
	/**
	 * Codes for the handler field. WHAT_LOGIN_RONG_IM is the step between an accepted server reply
	 * and the final WHAT_LOGIN_SUCC.
	 */
	private final int WHAT_LOGIN_SUCC = 1;
	private final int WHAT_LOGIN_FAILED = 2;
	private final int WHAT_LOGIN_FAILED_NAME_AND_MM_ERROR = 3;
	private final int WHAT_LOGIN_RONG_IM=24;
	/**
	 * Profile values captured in onComplete and forwarded to QQBoundActivity when the server
	 * reports the account as unbound.
	 */
	private String userid,address,photourl;
	/**
	 * authCode holds the code made by the most recent doSendTask; quickLogin compares the typed
	 * code against it.
	 */
	private String thirdUsername,authCode;
	/**
	 * username is set by getCode or psdLogin and read again later by parserQuickLoginJson and the
	 * handler, so it holds whichever field was validated last.
	 */
	private String username,mytoken;
	private static String  QUICK_LOGIN= "1",PSD_LOGIN = "2";
	/**
	 * Static, so the last chosen mode outlives this instance. Third-party login never sets it, so
	 * that path inherits the mode from the previous password or SMS login.
	 */
	private static String LOGIN_TYPE = QUICK_LOGIN;
	private static String THIRD_LOGIN_QQ = "0";
	private static String THIRD_LOGIN_WECHAT = "1";
	/**
	 * Set in onClick before the platform call, then read by doThridLogin and by the
	 * MSG_QQ_NOT_BOUND branch.
	 */
	private static  String  THIRD_LOGIN = THIRD_LOGIN_WECHAT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// initView must run first, because initListener and initData both use the view fields it
		// assigns.
		initView();
		initListener();
		initData();
	}

	private void initListener() {
		login_login_qq.setOnClickListener(this);
		login_login_wechat.setOnClickListener(this);
		initPsdListener();
		initQuickListenerOne();

	}
	private void initQuickListenerOne() {
		tv_change.setOnClickListener(this);
		btn_getCode.setOnClickListener(this);
		tv_login_finish.setOnClickListener(this);
		tv_to_quick_one.setOnClickListener(this);
	}
	private void initPsdListener() {
		login_quick_tv.setOnClickListener(this);
		forget_password.setOnClickListener(this);
		login_register.setOnClickListener(this);
		login_login.setOnClickListener(this);
		login_username.addTextChangedListener(new TextWatcher() {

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
				// Any edit to the username clears the password. Callers that fill both fields must
				// therefore set the username first, as initData and onActivityResult do, or the
				// password they set is wiped.
				login_password.setText("");
			}
		});
	}

	private void initData() {
		// The SDK is initialised here, before any ShareSDK.getPlatform call in onClick.
		ShareSDK.initSDK(this);
		String cid = getApp().getSharedPreferencesValues("LOGIN_CID", "");
		String mm = getApp().getSharedPreferencesValues("LOGIN_MM", "");
		// The trim check treats a blank saved value the same as an absent one, so the fields stay
		// empty.
		if (!TextUtils.isEmpty(cid.trim())) {
			if(cid.contains("p")){
				// Every "p" character is stripped from the saved cid before it fills both the
				// password-panel and SMS-panel phone fields.
				cid=cid.replaceAll("p", "");
			}
			et_login_mobile.setText(cid);
			login_username.setText(cid);
			et_login_mobile.setSelection(cid.length());
			login_username.setSelection(cid.length());

		}

		if (!TextUtils.isEmpty(mm.trim())) {
			login_password.setText(mm);
		}

	}

	private void initView() {
		mNoneLayout = (RelativeLayout) findViewById(R.id.ly_middle_layout);
		login_login_qq= (ImageView) findViewById(R.id.login_login_qq);
		login_login_wechat= (ImageView) findViewById(R.id.login_login_wechat);
		initPsdLoginView();
		initQuickLoginViewOne();
		// removeAllViews detaches the current panel before another is added. This is needed
		// because adding a view that still has a parent throws IllegalStateException.
		mNoneLayout.removeAllViews();
		mNoneLayout.addView(mMiddleLayout);

	}

	private void initQuickLoginViewOne() {
		// Both SMS panels are inflated once with no parent and reused, so text typed into them
		// survives panel switches.
		mQuickMiddleLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_login_quick, null);
		tv_change= (TextView) mQuickMiddleLayout.findViewById(R.id.tv_change);
		et_login_mobile= (EditText) mQuickMiddleLayout.findViewById(R.id.et_login_mobile);
		btn_getCode= (Button) mQuickMiddleLayout.findViewById(R.id.btn_getCode);

		mQuickMiddleLayoutTwo = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_pop_quick_login2, null);
		tv_login_finish= (Button) mQuickMiddleLayoutTwo.findViewById(R.id.tv_login_finish);
		tv_to_quick_one= (TextView) mQuickMiddleLayoutTwo.findViewById(R.id.tv_to_quick_one);
		et_login_code= (EditText) mQuickMiddleLayoutTwo.findViewById(R.id.et_login_code);
	}

	private void initPsdLoginView() {
		mMiddleLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_login_psd, null);
		login_quick_tv= (TextView) mMiddleLayout.findViewById(R.id.login_quick_tv);
		forget_password= (TextView) mMiddleLayout.findViewById(R.id.forget_password);
		login_register= (TextView) mMiddleLayout.findViewById(R.id.login_register);
		login_username= (EditText) mMiddleLayout.findViewById(R.id.login_username);
		login_password= (EditText) mMiddleLayout.findViewById(R.id.login_password);
		login_login= (Button) mMiddleLayout.findViewById(R.id.login_login);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_login_qq:
				THIRD_LOGIN=THIRD_LOGIN_QQ;
				// showUser asks QQ for the user's profile; the result comes back through
				// onComplete, onError or onCancel on this activity, because it is registered as
				// the listener.
				Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
				qq.setPlatformActionListener(this);
				qq.showUser(null);
				qq.removeAccount(true);
				break;
			case R.id.login_login_wechat:
				THIRD_LOGIN=THIRD_LOGIN_WECHAT;
				Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
				wechat.setPlatformActionListener(this);
				wechat.showUser(null);
				wechat.removeAccount(true);
				break;

			case R.id.login_login://密码登录
				// The mode must be set before psdLogin, because the success path decides what to
				// persist by reading LOGIN_TYPE.
				LOGIN_TYPE=PSD_LOGIN;
				psdLogin();
				break;
			case R.id.forget_password:// 忘记密码
				Intent intent2 = new Intent(this, ForgetPasswordActivity.class);
				// Both child screens use request code 100. onActivityResult, however, acts on a
				// result code of 100 that carries data.
				startActivityForResult(intent2, 100);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
				break;
			case R.id.login_register:// 注册
				Intent intent = new Intent(this, Register1Activity.class);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
				break;
			case R.id.login_quick_tv:// 快速登录
				// Each panel switch follows the same remove-then-add pattern with a right-to-left
				// animation.
				mNoneLayout.removeAllViews();
				mNoneLayout.addView(mQuickMiddleLayout);
				mNoneLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.enter_righttoleft));
				break;
			case R.id.btn_getCode://获取短信验证码
				getCode();
				break;
			case R.id.tv_change://改成密码登录
				mNoneLayout.removeAllViews();
				mNoneLayout.addView(mMiddleLayout);
				mNoneLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.enter_righttoleft));
				break;
			case R.id.tv_to_quick_one://改成短信登录
				mNoneLayout.removeAllViews();
				mNoneLayout.addView(mQuickMiddleLayout);
				mNoneLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.enter_righttoleft));
				break;

			case R.id.tv_login_finish://短信登录
				LOGIN_TYPE=QUICK_LOGIN;
				quickLogin();
				break;
			default:
				break;
		}
	}
	private void getCode() {
		// The trimmed number is stored in the username field so that later steps can reuse it.
		username = et_login_mobile.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			et_login_mobile.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_no_data));
			Util.toast(getResources().getString(R.string.please_fill_in_the_phone_number));
			return;
		} else if (username.length() != 11) {
			Util.toast(getResources().getString(R.string.please_fill_in_the_correct_phone_number));
			et_login_mobile.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_no_data));
			return;
		}
		doSendTask(username);
	}
	private void quickLogin() {
		String code = et_login_code.getText().toString().trim();
		// The typed code must be exactly six characters after trimming; "12345" is rejected here
		// without any network call.
		if (code==null||code.length()!=6) {
			Util.toast(getResources().getString(R.string.verification_code_is_empty_or_less_than_six));
			et_login_code.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_no_data));
			return;
		}
		// If no code was requested yet, authCode is null and the mismatch toast is shown.
		if (authCode!=null&&authCode.equals(code)) {
			InputMethodManager	im=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(et_login_code.getWindowToken(), 0);
			// The phone comes from the username field set by getCode, not from the current text of
			// the phone field.
			qucikLoginRequest(code, username);
		} else {
			Util.toast(getResources().getString(R.string.verification_code_is_not_correct));
			et_login_code.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_no_data));
		}
	}

	private void qucikLoginRequest(String code, String phone) {
		JSONObject request = getQuickLoginInfo(code,phone).getJsonObject();
		LogUtil.i("quick login request cmd=" + request.optString("cmd"));
		// The third argument repeats the cmd value. Network errors become WHAT_LOGIN_FAILED. No
		// progress dialog is shown on this path.
		MyRequest.requestPost("http://app.example/jsonclient", request, "111", new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.i("code=" + response.optString("code"));
				parserQuickLoginJson(response);
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.d(TAG, error);
				handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
			}
		});
	}
	private JsonRequest getQuickLoginInfo(String code, String phone){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "111");
		// Uses the same cmd as doQuery; only the action value ("3" here, "1" there) tells the two
		// requests apart.
		req.put("action", "3");
		req.put("tid", "0");
		req.put("cid", phone);// 号码
		req.put("captcha", code);// 验证码
		return req;
	}
	private void doSendTask(String phone) {
		// A fresh code is generated on every tap, so only the most recently requested code will
		// match in quickLogin.
		authCode = Util.getAuthCode();
		String content= String.format("验证码:%s", authCode);
		// The progress dialog shown here is hidden in both callbacks.
		showProgress(this,getResources().getString(R.string.SMS_verification_code_is_being_obtained));
		JSONObject request = doQuery(content,phone,authCode).getJsonObject();
		LogUtil.i("sms request cmd=" + request.optString("cmd"));
		MyRequest.requestPost("http://app.example/jsonclient", request, "111", new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				hideProgress();
				LogUtil.i(response.toString());
				parserGetSMSResponseJson(response);
			}

			@Override
			public void onMyError(VolleyError error) {
				hideProgress();
				Util.toast(getResources().getString(R.string.SMS_verification_code_sent_failed));
			}
		});
	}
	private JsonRequest doQuery(String content,String phone, String code) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "111");// 发验证码
		req.put("action", "1");
		req.put("tid", "0");
		req.put("cid", phone);// 手机号
		req.put("type", "2");
		req.put("mobile", phone);
		req.put("content", content);
		// The same code is sent twice: once inside the message text and once as the captcha field.
		req.put("captcha", code);
		return req;
	}

	private void parserGetSMSResponseJson(JSONObject response) {
		try {
			// getString throws if "code" is missing. The exception is only printed, so the panel
			// does not change.
			String code = response.getString("code");
			if ("1014".equals(code)) { // 手机号未注册
				Util.toast(getResources().getString(R.string.phone_number_not_registered_can_not_login));
			} else {
				// Every code other than "1014" is treated as a sent message and moves to the
				// code-entry panel.
				Util.toast(getResources().getString(R.string.SMS_verification_code_sent_successfully_please_check));
				mNoneLayout.removeAllViews();
				mNoneLayout.addView(mQuickMiddleLayoutTwo);
				mNoneLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.enter_righttoleft));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void psdLogin() {
		username = login_username.getText().toString().trim();
		String pwd = login_password.getText().toString().trim();
		// 如果手机号为空，提示
		if (TextUtils.isEmpty(username)) {
			login_username.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_no_data));
			Util.toast(getResources().getString(R.string.please_fill_in_the_phone_number));
			return;
		} else if (username.length() != 11) {
			Util.toast(getResources().getString(R.string.please_fill_in_the_correct_phone_number));
			login_username.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_no_data));
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Util.toast(getResources().getString(R.string.pwd_no_empty));
			login_password.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_no_data));
			return;
		}
		// 如果都没问题，则先查询网络
		showProgress(this,getResources().getString(R.string.being_logged_in));
		// The progress dialog shown just above is dismissed in both callbacks of login.
		login(username, pwd);

	}

	private void login(String userName, String password) {
		JSONObject request = doLogin(userName, password).getJsonObject();
		LogUtil.d(TAG, "login request cmd=" + request.optString("cmd"));
		// hideProgress runs before parsing, because the parser may start another activity.
		MyRequest.requestPost("http://app.example/jsonclient", request, "1",  new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "code=" + response.optString("code"));
				hideProgress();
				parserQuickLoginJson(response);
			}

			@Override
			public void onMyError(VolleyError error) {
				hideProgress();
				showToast(getApplicationContext(),getResources().getString(R.string.network_error_login_failed));
				LogUtil.d(TAG, error);
			}
		});

	}

	private JsonRequest doLogin(String userName, String password) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "1");
		req.put("action", "1");
		req.put("tid", "0");
		req.put("cid", userName);
		// Only the MD5 digest of the password leaves the device.
		req.put("mm", Md5.encode(password));
		return req;
	}

	/**
	 * Shared by the password, SMS and third-party paths. Each outcome ends in a toast, a
	 * registration screen, or a message to the handler.
	 */
	private void parserQuickLoginJson(JSONObject response) {
		try {
			String code = response.getString("code");
			if ("1002".equals(code)) { // 登陆失败
				Util.showToast(this,getResources().getString(R.string.account_or_password_error));
			}else if("1036".equals(code)){//验证码过期
				Util.showToast(this,getResources().getString(R.string.verification_code_has_expired));
			}else if("1037".equals(code)){//验证码不匹配
				Util.showToast(this,getResources().getString(R.string.verification_code_matching_failed));
			}else if ("1014".equals(code)) {//号码需要注册
				// The phone number the user entered is passed on, so registration can continue
				// with it.
				Intent intent = new Intent(this, RegisterActivity1.class);
				intent.putExtra("mobile",username);
				intent.putExtra("type","1");
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);

			}else if ("0".equals(code) || "1006".equals(code)) { // 登录成功
				// Success branch: session data is stored before the token check, so it remains
				// stored even if the token turns out to be empty.
				getApp().setWalletid(response.optString("walletid"));
				getApp().setInviteCode(response.optString("invitecode"));
				getApp().setHaveInvite(response.optString("sharestate"));
				LoginCache lc = new LoginCache();
				// The cache is keyed by the cid from the response, while the app's cid is set from
				// the local username field.
				lc.saveLogin(response.getString("cid"),response.toString());
				LemiApp.getInstance().setMy(new MyBean(response));
				LemiApp.getInstance().setCid(username);
				// On password login the phone and password are saved for initData to prefill next
				// time. Any other login saves the server uuid instead.
				if(LOGIN_TYPE.equals(PSD_LOGIN)){
					getApp().setSharedPreferencesValues("LOGIN_CID", username);
					getApp().setSharedPreferencesValues("LOGIN_MM", login_password.getText().toString()
							.trim());
					getApp().setSharedPreferencesValues("LOGIN_UUID", "");
				}else{
					getApp().setSharedPreferencesValues("LOGIN_UUID", response.optString("uuid"));
				}
				// getString throws when either id is missing, which lands in the catch and reports
				// failure after the earlier fields were already stored.
				getApp().setQquesrid(response.getString("qquesrid"));
				getApp().setWeixinuserid(response.getString("weixinuserid"));
				// 保存所有的登录信息
				LemiApp.getInstance().requestLoginData(response.toString());
				mytoken = response.optString("token");
				LogUtil.d(TAG, "token empty="+TextUtils.isEmpty(mytoken));
				if (!TextUtils.isEmpty(mytoken)) {
					if (response.has("body")) {
						List< String> tags=new ArrayList<String>();
						// "body" holds a JSON array encoded as a string. Distinct classid values
						// are collected, skipping empty values and "0"; for example, classids 3,
						// 0, 3, 5 give [3, 5].
						JSONArray array = new JSONArray(response.optString("body"));
						for (int i = 0; i < array.length(); i++) {
							String classidString = array.getJSONObject(i).optString("classid");
							if (!TextUtils.isEmpty(classidString)&&!classidString.equals("0")&&!tags.contains(classidString)) {
								tags.add(classidString);
							}
						}
						// The list is replaced only when at least one id was found, so an empty
						// body keeps whatever list was set before.
						if (tags.size()>0) {
							LemiApp.getInstance().setClassids(tags);
						}
					}
					// A non-empty token moves the flow to the RongIM connection step; an empty one
					// reports failure.
					handler.sendEmptyMessage(WHAT_LOGIN_RONG_IM);
				}else{
					handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
				}
			} else {
				handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
			}
		} catch (JSONException e) {
			// Any missing required field or malformed body ends here as a generic failure toast.
			handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
			e.printStackTrace();
		}
	}

	private void loginRongIM(String token) {
		LogUtil.d(TAG, "login RongIM");
		try {
			// Each connect outcome is turned into a handler message, so success and failure are
			// handled in one place.
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				
				@Override
				public void onSuccess(String userid) {
					LogUtil.d(TAG, "onsuccess userid="+userid);
					// The extra listener is registered only after the connection succeeds, before
					// the success message is sent.
					RongCloudEvent.getInstance().setOtherListener();
					handler.sendEmptyMessage(WHAT_LOGIN_SUCC);
				}
				
				@Override
				public void onError(RongIMClient.ErrorCode arg0) {
					handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
					LogUtil.d(TAG, "rim connect errorcode="+arg0);
				}
				
				@Override
				public void onTokenIncorrect() {
					handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
					LogUtil.d(TAG, "token error");
				}
			});
		} catch (Exception ex) {
			// Covers exceptions thrown by the connect call itself, as opposed to failures reported
			// through the callback.
			handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
			LogUtil.d(TAG, ex);
		}
	}
	/**
	 * Created during field initialisation on the thread that builds the activity, so its messages
	 * are handled on that thread's looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_LOGIN_SUCC:
					// For third-party login, username may be empty or left over from an earlier
					// attempt.
					if (!TextUtils.isEmpty(username)) {
						getApp().setCid(username);
					}
					if (LOGIN_TYPE.equals(PSD_LOGIN)) {
						// The password is read again from the field at this point, not from the
						// value that was sent.
						getApp().setPassword(login_password.getText().toString().trim());
						saveLoginInfo(username, login_password.getText().toString().trim(), "1", true);
					} else {
						// Non-password logins clear the saved password and the "1" marker but
						// still set auto-login.
						saveLoginInfo(username, "", "", true);
					}
					Util.showToast(NewLoginActivity.this,getResources().getString(R.string.login_success));
					Intent intent = new Intent(NewLoginActivity.this, LeMeClientActivity.class);
					startActivityByIntent(intent);
					break;
				case WHAT_LOGIN_RONG_IM:
					// The token is saved before connecting, so it stays in preferences even if the
					// connection fails.
					getApp().setSharedPreferencesValues("IM_TOKEN",mytoken);
					loginRongIM(mytoken);
					break;
				case WHAT_LOGIN_FAILED:
					Util.showToast(NewLoginActivity.this,getResources().getString(R.string.login_failure));
					break;
				case WHAT_LOGIN_FAILED_NAME_AND_MM_ERROR:
					Util.showToast(NewLoginActivity.this,getResources().getString(R.string.pppp_status_pwd_error));
					break;
			}
		};
	};

	/**
	 * Writes four preference keys. The boolean is stored as the string "true" or "false".
	 */
	private void saveLoginInfo(String un, String mm, String spd, boolean isautologin) {
		getApp().setSharedPreferencesValues("LOGIN_CID", un);
		getApp().setSharedPreferencesValues("LOGIN_MM", mm);
		getApp().setSharedPreferencesValues("LOGIN_SPD", spd);
		getApp().setSharedPreferencesValues("LOGIN_AUTO", "" + isautologin);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returning screen that reports 100 with data triggers an immediate password login using
		// the mobile and password it sent back.
		if (resultCode == 100 && data != null) {
			login_username.setText(data.getStringExtra("mobile"));
			login_password.setText(data.getStringExtra("password"));
			// Set before psdLogin so the success path saves these credentials.
			LOGIN_TYPE=PSD_LOGIN;
			hideImm();
			psdLogin();
		}
	}
	/*----------以下是第三方登录处理------------*/
	@Override
	public void onComplete(Platform platform, int action,
						   HashMap<String, Object> res) {
		// Called by ShareSDK for each completed platform action. Only the user-info action leads
		// to a server request.
		Log.i(TAG, "onComplete执行了");
		// MSG_AUTH_COMPLETE has no effect in handleMessage; the real work follows below.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
		}
		Log.d(TAG, res.toString());
		// These values are read from res for every action and only used later if the account turns
		// out to be unbound.
		thirdUsername = (String)res.get("nickname");
		address= (String)res.get("city");
		photourl=(String)res.get("figureurl_qq_1");
		if (action == Platform.ACTION_USER_INFOR) {
			PlatformDb platDB = platform.getDb();
			// userid is saved in a field because the MSG_QQ_NOT_BOUND branch needs it after this
			// callback returns.
			userid = platDB.getUserId();
			// 应用的第三方登录
			JSONObject request = doThridLogin(platDB.getUserId()).getJsonObject();
			
			// The third argument repeats the cmd value used by doThridLogin.
			MyRequest.requestPost("http://app.example/jsonclient", request, "81",
					new VolleyInterface() {
						@Override
						public void onMySuccess(JSONObject response) {
							LogUtil.d(TAG, "code=" + response.optString("code"));
							if (response.has("code")) {
								try {
									String code = (String) response.get("code");
									if (code.equals("1035")) { // QQ未绑定
										UIHandler.sendEmptyMessage(MSG_QQ_NOT_BOUND, NewLoginActivity.this);//注册并绑定QQ
										return;
									}
									// Codes other than "0", "1006" and "1035" are silently ignored
									// on this path.
									if (code.equals("0") || code.equals("1006")) {
										getApp().setQquesrid(
												response.getString("qquesrid"));
										getApp().setWeixinuserid(
												response.getString("weixinuserid"));
										// From here the reply follows the same success path as the
										// password and SMS logins.
										parserQuickLoginJson(response);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onMyError(VolleyError error) {
							// A network failure shows a toast directly instead of going through
							// the handler.
							Util.toast(getResources()
									.getString(R.string.login_failure));
							LogUtil.d(TAG, error.toString());
						}
					});
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Log.i(TAG, "onError执行了");
		// Only errors from the user-info action are shown to the user; the stack trace is printed
		// for every action.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		throwable.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Log.i(TAG, "onCancel执行了");
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}

	}
	/**
	 * Builds the third-party lookup. The cid is fixed to "0", and the platform user id is the key.
	 */
	private JsonRequest doThridLogin(String userId) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "81");
		req.put("action", "1");
		req.put("tid", "0");
		req.put("cid", "0");
		req.put("userid", userId);
		// Only WeChat requests carry a "type" field; QQ requests omit it.
		if (THIRD_LOGIN.equals(THIRD_LOGIN_WECHAT)) {
			req.put("type", THIRD_LOGIN);
		}
		return req;
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Receives the MSG_ codes posted through UIHandler, which are separate from the handler
		// field's WHAT_ codes.
		switch (msg.what) {
			case MSG_AUTH_COMPLETE:
				break;
			case MSG_AUTH_CANCEL:
				Util.toast(getResources().getString(R.string.authorized_to_cancel));
				break;
			case MSG_AUTH_ERROR:
				Util.toast(getResources().getString(R.string.failed_to_transfer_authorization));
				break;
			case MSG_QQ_NOT_BOUND:
				// Passes the captured profile and the platform choice on, so the binding screen
				// can register the third-party account.
				Intent intent = new Intent(this, QQBoundActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("username", thirdUsername);
				intent.putExtra("photourl", photourl);
				intent.putExtra("address", address);
				intent.putExtra("type", THIRD_LOGIN);
				startActivity(intent);
				break;
		}
		// Returning false reports the message as not consumed by this callback.
		return false;
	}
	@Override
	public void onBackPressed() {
		// Leaving this screen logs out of RongIM if an instance exists, then ends the whole
		// process instead of calling super.
		if(RongIM.getInstance()!=null)
			RongIM.getInstance().logout();
		Process.killProcess(Process.myPid());
	}

}

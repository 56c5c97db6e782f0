/*
 * Collects interest labels during sign-up, then registers the account and logs it into the RongIM
 * chat service. On create it reads the profile extras from the Intent, starts a background upload
 * of the local profile photo, and posts a request for the label list, whose reply is laid out as
 * rows of three toggleable text views. The finish button works only after the upload attempt has
 * ended; it joins the chosen labels into comma strings and posts the registration, and a
 * successful reply is stored in app state before RongIM.connect runs. Connection callbacks reach
 * the main thread as handler messages, and the success message saves login preferences and opens
 * LeMeClientActivity.
 */
package com.norneren.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.ui.LeMeClientActivity;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.home.bean.LabelBean;
import com.norneren.client.im.handle.LoginCache;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MyBean;
import com.norneren.client.util.FormFile;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.SocketHttpRequester;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.RongCloudEvent;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLablesActivity extends LemiActivity implements
		View.OnClickListener {
	private static String TAG = SelectLablesActivity.class.getSimpleName();
	private static int LOGIN_SUCCESS = 2;
	private String sex;
	private String birthday;
	private String nickname;
	private String mobile;
	private String invitecode;
	
	private String password;
	/**
	 * When set, registration goes without a password and the reply's uuid is kept. When null, the
	 * password path is taken in doAddReq, registerSuccess and the success handler.
	 */
	private String type;
	/**
	 * Becomes true in SendDataTask.onPostExecute once the photo upload attempt ends, whether or
	 * not it produced a URL. Until then the finish button only shows a wait toast.
	 */
	private boolean falg = false;
	/**
	 * Written on the background thread by SendDataTask and read later by doAdd. It stays null when
	 * the photo file is missing or the upload throws.
	 */
	private String cphotourl;
	private String mytoken;

	private LinearLayout show_label_linear;
	private String currentLabelId = "";
	private TextView currentTextview = null;
	private LabelClickListener labelClickListener = null;
	private ArrayList<LabelBean> labelList = new ArrayList<LabelBean>();
	/**
	 * Labels the user has toggled on, in tap order and capped at ten by LabelClickListener.
	 * setMyLabel joins them in this order.
	 */
	private ArrayList<LabelBean> selectLabelList = new ArrayList<LabelBean>();
	
	private TextView tvFinish = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_lable);
		tvFinish = (TextView) findViewById(R.id.tv_next);
		show_label_linear = (LinearLayout) findViewById(R.id.show_label_linear);
		labelClickListener = new LabelClickListener();
		tvFinish.setOnClickListener(this);
		
		getIntentData();
		
		// The upload starts before the label request. The progress dialog shown next is dismissed
		// only by the label request's callbacks, not by the upload.
		new SendDataTask().execute();
		Util.showProgress(this, "数据加载中……请稍等", false);
		
		getMyLableData();
	
	}

	private void getMyLableData() {
		JSONObject jsonObject = getMyLableRequest().getJsonObject();
		LogUtil.d(TAG,jsonObject.toString());
		MyRequest.requestPost("http://www.server.example/jsonclient", jsonObject, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject result) {
						Util.hideProgress();
						LogUtil.d(TAG, result.toString());
						parserLabelJson(result);
					}

					@Override
					public void onMyError(VolleyError error) {
						Util.hideProgress();
					}
				});
	}

	private JsonRequest getMyLableRequest() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "13");
		req.put("action", "4");
		// The label list is requested for the mobile number taken from the Intent, so
		// getIntentData must already have run.
		req.put("cid", mobile);
		req.put("tid", "0");
		return req;
	}

	private void parserLabelJson(JSONObject result) {
		try {
			String code = result.getString("code");
			// Labels are added only when the code is "0", so any other code leaves the area empty.
			// A missing key or a bad entry throws JSONException, which is caught below before
			// addLabelToView runs, so no label is shown.
			if ("0".equals(code)) {
				JSONArray resultArray = result.getJSONArray("body");
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject jsonObject = resultArray.getJSONObject(i);
					LabelBean lableBean = new LabelBean();
					lableBean.id = jsonObject.getString("id");
					lableBean.labelname = jsonObject.getString("labelname");
					labelList.add(lableBean);
				}
				if (labelList != null && labelList.size() > 0) {
					addLabelToView();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void addLabelToView() {
		if (labelList.size() > 0) {
			LinearLayout lineLinear = new LinearLayout(this);
			int leftPadding = Util.dip2px(this, 10);
			// Each row holds three items with left and right margins of leftPadding. For example,
			// with a 1080 px screen and leftPadding of 30 px, the width is (1080 - 180) / 3 = 300,
			// and three items of 300 + 60 fill exactly 1080.
			int widthWidth = (Util.screenWidth - leftPadding * 6) / 3;
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lineParams.topMargin = leftPadding;
			lineParams.bottomMargin = leftPadding;

			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					widthWidth, LayoutParams.WRAP_CONTENT);
			itemParams.leftMargin = leftPadding;
			itemParams.rightMargin = leftPadding;

			// Three labels per row; a new row starts after every third label
			for (int index = 0; index < labelList.size(); index++) {
				LabelBean lableBean = labelList.get(index);
				TextView itemTextview = new TextView(this);
				itemTextview.setPadding(0, leftPadding, 0, leftPadding);
				itemTextview.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);

				itemTextview.setTextColor(getResources().getColor(
						R.color.listview_content_text_color));
				itemTextview
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.home_public_grwoth_dairy_black_shape));
				// The tag carries the label id, which LabelClickListener reads back when the label
				// is tapped.
				itemTextview.setTag(lableBean.id);
				itemTextview.setOnClickListener(labelClickListener);
				itemTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				itemTextview.setText(lableBean.labelname);
				lineLinear.addView(itemTextview);
				itemTextview.setLayoutParams(itemParams);
				// Rows are closed after indexes 2, 5, 8 and so on. With seven labels, two full
				// rows are added here and index 6 goes into the row added after the loop.
				if (index % 3 == 2) {
					show_label_linear.addView(lineLinear, lineParams);
					lineLinear = new LinearLayout(this);
				}
			}
			// This adds the last, partly filled row. When the count is a multiple of three, the
			// row is empty.
			show_label_linear.addView(lineLinear, lineParams);
		}
	}

	private void getIntentData() {
		Intent intent = this.getIntent();

		this.sex = intent.getStringExtra("sex");
		this.birthday = intent.getStringExtra("birthday");
		this.nickname = intent.getStringExtra("nickname");
		this.mobile = intent.getStringExtra("mobile");
		this.invitecode = intent.getStringExtra("invitecode");
		// Password and type stay null when the extra is absent, and that null decides the password
		// or passwordless path later on.
		if (intent.hasExtra("password")) {
			this.password = getIntent().getStringExtra("password");
		}
		if (intent.hasExtra("type")) {
			this.type = getIntent().getStringExtra("type");
		}
	}

	@Override
	public void onClick(View arg0) {
		// Registration goes ahead only once the upload attempt has finished, so that cphotourl has
		// been assigned before doAdd reads it.
		if (falg) {
			Util.showProgress(this, "正在登录...", false);
			doAddReq();
		} else {
			Util.toast("图片正在上传，请稍等");
		}

		
	}

	private void doAddReq() {
		// setMyLabel must run before doAdd, because doAdd copies lableIds and lableName into the
		// request.
		setMyLabel();
		JSONObject jsonObject = null;
		// With a type set, an empty password is passed, so doAdd leaves out the pwd field
		// altogether.
		if (this.type != null) {
			jsonObject = doAdd("", this.mobile).getJsonObject();
		} else {
			jsonObject = doAdd(this.password, this.mobile).getJsonObject();
		}
		LogUtil.d(TAG, "register request sent");
		MyRequest.requestPost("http://www.server.example/jsonclient", jsonObject, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject result) {
						Util.hideProgress();
						LogUtil.i("register response code=" + result.optString("code"));
						parserRegisterJson(result);
					}

					@Override
					public void onMyError(VolleyError error) {
						Util.hideProgress();
						Util.toast("注册失败!");
					}
				});
	}

	private JsonRequest doAdd(String password, String mobile) {
		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", "13");
		jsonRequest.put("action", "5");
		jsonRequest.put("tid", "0");
		jsonRequest.put("mobile", mobile);
		jsonRequest.put("cid", mobile);
		// pwd is sent only when it is non-null and non-empty.
		if (password != null && !password.isEmpty()) {
			jsonRequest.put("pwd", password);
		}

		jsonRequest.put("username", this.nickname);
		jsonRequest.put("cphotourl", this.cphotourl);
		jsonRequest.put("sex", this.sex);
		jsonRequest.put("address", "");
		jsonRequest.put("birthday", this.birthday);
		jsonRequest.put("persign",  "这家伙很懒，什么都没有填");
		jsonRequest.put("invitecode", this.invitecode);
		jsonRequest.put("labelid", lableIds);
		jsonRequest.put("labelname", lableName);
		return jsonRequest;
	}

	private String lableName = "";
	private String lableIds = "";
	// Joins the selected label names and ids into comma-separated strings
	private void setMyLabel() {
		lableName = "";
		lableIds = "";
		// Null or blank names are skipped. For example, selections (4, "Music") and (9, "Film")
		// give lableName "Music,Film" and lableIds "4,9".
		for (int i=0;i<selectLabelList.size();i++) {
			String tmpName = selectLabelList.get(i).labelname;
			if (tmpName != null) {
				if (!tmpName.trim().isEmpty()) {
					if (i == selectLabelList.size() - 1) {
						lableName = lableName + tmpName;
						lableIds = lableIds + selectLabelList.get(i).id;
					} else {
						lableName = lableName + tmpName + ",";
						lableIds = lableIds + selectLabelList.get(i).id + ",";
					}
				}
			}
		}
	}
	private class SendDataTask extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
		}

		protected Void doInBackground(Void... params) {
			try {
				// Any exception from the upload is logged and swallowed, so onPostExecute still
				// runs and enables the finish button.
				doSend();
			} catch (Exception e) {
				LogUtil.d("callout", "send", e);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread after doInBackground returns, so the cphotourl
			// written there is already set when this flag lets onClick reach doAdd.
			falg = true;
		}

		private void doSend() {
			// The photo is expected at PHOTO_PATH/<mobile>.jpg, and the same mobile number is sent
			// as cid in the upload query.
			String filename = LemiApp.getInstance().getPHOTO_PATH()
					+ "/" + mobile + ".jpg";
			String pszUrl = "http://www.server.example/leme/servlet/FileUpload?mtype=m&cid="
					+ mobile + "&tid=0";
			cphotourl = uploadFile(filename, pszUrl);
			LogUtil.d(TAG, "ave photo url=" + cphotourl);
			// The returned URL, which may be null, is pushed into both the app's profile bean and
			// the app itself.
			LemiApp.getInstance().getMy().setCphotourl(cphotourl);
			LemiApp.getInstance().setCphotourl(cphotourl);
		}
	}

	private void parserRegisterJson(JSONObject result) {
		try {
			String resultcode = result.getString("code");

			// Codes "0" and "1006" are both treated as success. Code "1" reports that the account
			// already exists, and any other code reports a failed registration.
			if (("0".equals(resultcode)) || ("1006".equals(resultcode))) {
				registerSuccess(result);
			} else if ("1".equals(resultcode)) {
				Util.toast("账号已存在");

			} else {
				Util.toast("注册失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 保存注册信息
	private void registerSuccess(JSONObject result) {
		try {
			getApp().setWalletid(result.optString("walletid"));
			getApp().setInviteCode(result.optString("invitecode"));
			getApp().setHaveInvite(result.optString("sharestate"));

			// On the password path, the password is saved under "p" plus the mobile number. On the
			// other path, the reply's uuid is saved as LOGIN_UUID and the stored password is set
			// to empty.
			if (this.type == null) {
				LoginCache lc = new LoginCache();
				lc.saveLogin(mobile, result.toString());
				LemiApp.getInstance().setMy(new MyBean(result));
				LemiApp.getInstance().setCid(mobile);
				String key = "p" + mobile;
				if (this.password != null) {
					getApp().setSharedPreferencesValues(key, this.password);
				}
				// If the reply carries a uuid, LOGIN_UUID is reset to empty on the password path.
				if (result.has("uuid")) {
					getApp().setSharedPreferencesValues("LOGIN_UUID", "");
				}
			} else {
				getApp().setSharedPreferencesValues("LOGIN_UUID",result.optString("uuid"));
				LoginCache lc = new LoginCache();
				lc.saveLogin(mobile, result.toString());
				LemiApp.getInstance().setMy(new MyBean(result));
				LemiApp.getInstance().setCid(mobile);
				String key = "p" + mobile;
				getApp().setSharedPreferencesValues(key, "");
			}
			// getString throws when either key is absent, and that lands in the catch below as
			// WHAT_LOGIN_FAILED, so the reply must contain both keys for the login to continue.
			LemiApp.getInstance().setQquesrid(result.getString("qquesrid"));
			LemiApp.getInstance().setWeixinuserid(result.getString("weixinuserid"));
			LemiApp.getInstance().requestLoginData(result.toString());
			 
			this.mytoken = result.optString("token");
			// An empty token ends the flow with a failure message, and no RongIM connection is
			// attempted.
			if (!TextUtils.isEmpty(this.mytoken)) {
				if (result.has("body")) {
					List<String> tags = new ArrayList<String>();
					// body is read as a string and parsed again as an array, and each entry's
					// classid is collected.
					JSONArray myfbs = new JSONArray(result.optString("body"));
					for(int i=0;i<myfbs.length();i++) {
						JSONObject tmp = myfbs.getJSONObject(i);
						String classidString = tmp.optString("classid");
						// Empty and "0" class ids are dropped and duplicates are skipped. For
						// example, classids "5", "0", "5", "7" give ["5", "7"], and an empty
						// result leaves the app's class ids unchanged.
						if (!TextUtils.isEmpty(classidString) && !classidString.equals("0") && !tags.contains(classidString)) {
							tags.add(classidString);
						}
					}
					if (tags.size() > 0) {
						LemiApp.getInstance().setClassids(tags);
					}
				}
				// The token is stored as IM_TOKEN before the connection attempt, so it is kept
				// even if connect fails.
				getApp().setSharedPreferencesValues("IM_TOKEN", this.mytoken);
		        loginRongIM(mytoken);
			} else {
				handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
			e.printStackTrace();
		}
	}

	/**
	 * This runs on the SendDataTask background thread. It returns null when the file does not
	 * exist or the post throws; otherwise it returns what SocketHttpRequester.post returned.
	 */
	public String uploadFile(String filename, String url) {
		String pszUrl = null;
		File f = new File(filename);
		if (!f.exists()) {
			LogUtil.d(TAG, filename + " not found");
		} else {
			LogUtil.d(TAG, "upload start");
			try {
				File file = new File(filename);
				String RequestURL = url;
				FormFile formfile = new FormFile(file.getName(), file, "image",
						"application/octet-stream");
				SocketHttpRequester sh = new SocketHttpRequester();
				pszUrl = sh.post(RequestURL, formfile);
				LogUtil.d(TAG, "upload success,url=" + pszUrl);
			} catch (Exception ex) {
				LogUtil.d(TAG, "upload error");
				LogUtil.d(TAG, ex);
			}
			LogUtil.d(TAG, "upload end");
		}
		return pszUrl;
	}

	/**
	 * The handler's literal cases 2 and 3 have the same values as WHAT_LOGIN_FAILED and
	 * WHAT_LOGIN_FAILED_NAME_AND_MM_ERROR.
	 */
	private final int WHAT_LOGIN_SUCC = 1;
	private final int WHAT_LOGIN_FAILED = 2;
	private final int WHAT_LOGIN_FAILED_NAME_AND_MM_ERROR = 3;
	private final int WHAT_LOGIN_RONG_IM = 24;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOGIN_SUCC:
				hideProgress();
				// Without a type, the mobile number, the password and a "1" flag are saved. With a
				// type, the password and the flag are saved as empty strings, and auto-login is
				// turned on in both cases.
				if (SelectLablesActivity.this.type == null) {
					if (mobile != null) {
						LemiApp.getInstance().setCid(mobile);
						LemiApp.getInstance().setPassword(password);
						saveLoginInfo(mobile, password, "1", true);
					}
				} else {
					if (mobile != null) {
						saveLoginInfo(mobile, "", "",true);
						LemiApp.getInstance().setCid(mobile);
					}
				}
				Util.showToast(SelectLablesActivity.this, "登录成功");

				Intent intent = new Intent(SelectLablesActivity.this, LeMeClientActivity.class);
				startActivityByIntent(intent);
				SelectLablesActivity.this.finish();
				break;

			case 2:
				hideProgress();
				Util.showToast(SelectLablesActivity.this, "登录失败");
				break;
			case 3:
				hideProgress();
				Util.showToast(SelectLablesActivity.this, "账号或密码错误");
				break;
			// This case stores the token under the mobile number plus "-token" and under IM_TOKEN,
			// shows a progress dialog and connects again.
			case WHAT_LOGIN_RONG_IM:
				hideProgress();
				getApp().setSharedPreferencesValues(mobile + "-token",
						mytoken);
				getApp().setSharedPreferencesValues("IM_TOKEN",  mytoken);
				showProgress(SelectLablesActivity.this, "正在安全验证...");

				loginRongIM(mytoken);
			}
		}
	};

	private void loginRongIM(String token) {
		LogUtil.d(TAG, "login RongIM");
		try {
			
			// The callbacks do no UI work themselves. Each one only sends a success or failure
			// message to the handler.
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onSuccess(String userId) {
					LogUtil.d(TAG,"onsuccess userid="+userId);
					RongCloudEvent.getInstance().setOtherListener();
					SelectLablesActivity.this.handler.sendEmptyMessage(WHAT_LOGIN_SUCC);
				}

				@Override
				public void onError(RongIMClient.ErrorCode arg0) {
					SelectLablesActivity.this.handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
					LogUtil.d(TAG,"rim connect errorcode="+arg0);
				}

				@Override
				public void onTokenIncorrect() {
					SelectLablesActivity.this.handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
					LogUtil.d(TAG,"token error");
				}
			});
		} catch (Exception ex) {
			handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
			LogUtil.d(TAG, ex);
		}

	}
	public static final String SHAREDPREFERENCES_NAME = "first_pref";
	/**
	 * All four values are stored as strings, and the auto-login flag is saved as "true" or
	 * "false".
	 */
	private void saveLoginInfo(String un,String mm,String spd,boolean isautologin) {
		getApp().setSharedPreferencesValues("LOGIN_CID", un);
		getApp().setSharedPreferencesValues("LOGIN_MM", mm);
		getApp().setSharedPreferencesValues("LOGIN_SPD", spd);
		getApp().setSharedPreferencesValues("LOGIN_AUTO", isautologin+"");
	}
	protected void onResume() {
		super.onResume();
		// The page start and resume here are paired with the page end and pause in onPause, under
		// the same page name.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}

	private class LabelClickListener implements View.OnClickListener {

		public void onClick(View view) {
			// The tag holds the label id set in addLabelToView.
			String currentId = (String) view.getTag();
			TextView textView = (TextView) view;
			LabelBean labelBean = new LabelBean();
			labelBean.id = currentId;
			labelBean.labelname =textView.getText().toString();
			// A new LabelBean is built on each tap, so contains and remove find the earlier entry
			// only through LabelBean's equals.
			if (!selectLabelList.contains(labelBean)) {
				// Up to ten labels can be selected. An eleventh tap shows a dialog and changes
				// neither the style nor the list.
				if (selectLabelList.size() < 10) {
					textView.setTextColor(getResources().getColor(R.color.white));
					textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
					selectLabelList.add(labelBean);
				} else {
					showDialogOne(SelectLablesActivity.this, "提示","最多可选10个标签");
				}
			} else {
				textView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
				textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				selectLabelList.remove(labelBean);
			}
		}

	}

}

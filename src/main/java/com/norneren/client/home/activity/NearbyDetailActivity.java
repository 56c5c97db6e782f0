/*
 * Shows one nearby user's profile in a WebView and offers chat, follow and a student-list screen.
 * onCreate reads the extras sent by the list screen, then loads a share page built from id and
 * oper. The page-finished and error callbacks hide the loading view and reveal the action area.
 * Tapping the chat row posts a chat request; on success, the handler records the target as a local
 * friend if needed and opens a private conversation by URI. The follow text posts a separate
 * request and reports the result in a dialog.
 */
package com.norneren.client.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击列表，所看到的附近详情
 */
public class NearbyDetailActivity extends LemiActivity implements View.OnClickListener {
	private RelativeLayout myrlLayout;
	private LinearLayout myLLayout;
	private Button btnAddGrow;
	private WebView webView;
	private TextView tvAdd;
	private String TAG = "NearbyDetailActivity";
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private String[] typeStrs = { "0", "1", "2", "3" };
	/**
	 * These start as "", but getIntentData overwrites them with the extras, which are null for any
	 * extra that was not sent.
	 */
	private String id = "", mobile = "", name = "", photourl = "", studentInfo = "";
	private String oper = "1";
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (photourl != null) {
					// The target id is the mobile prefixed with "p" unless the mobile already
					// contains a "p"; for example "1380000" becomes "p1380000", while "p1380000"
					// stays unchanged.
					String targetId = "p" + mobile;
					if (mobile.contains("p")) {
						targetId = mobile;
					}
					Uri uri = Uri.parse("rong://" + getPackageName()).buildUpon()
							.appendPath("conversation")
							.appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
							.appendQueryParameter("targetId", targetId).appendQueryParameter("title", name).build();

					FriendInfoDao friendInfoDao = new FriendInfoDao(NearbyDetailActivity.this);
					// Only a target that is not yet a friend of the current user is stored, with
					// status "0" and the current time.
					boolean isMyFriend = friendInfoDao.isMyFriend(targetId, LemiApp.getInstance().getMyUserid());
					if (!isMyFriend) {
						UserInfos userInfos = new UserInfos();
						userInfos.setUserid(targetId);
						userInfos.setUsername(name);
						userInfos.setPortrait(photourl);
						userInfos.setStatus("0");
						userInfos.setMyUserid(LemiApp.getInstance().getMyUserid());
						userInfos.setTime(Util.getCurrentTime());
						friendInfoDao.insertOrReplace(userInfos);
					}
					// The database helper is closed before the conversation screen is started.
					friendInfoDao.close();
					startActivity(new Intent("android.intent.action.VIEW", uri)); // 跳转
				}

				break;
			case 1:
				showDialogOne(NearbyDetailActivity.this, "提示", "聊天失败！");
				break;
			}
		};
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_detail);
		setBackEvent();
		mLoadingView = findViewById(R.id.ly_loading);
		webView = (WebView) findViewById(R.id.detail_webview);
		tvAdd = (TextView) findViewById(R.id.detail_add);
		myLLayout = (LinearLayout) findViewById(R.id.detail_ll);
		myrlLayout = (RelativeLayout) findViewById(R.id.detail_rl);
		btnAddGrow = (Button) findViewById(R.id.detail_addGrow);
		btnAddGrow.setOnClickListener(this);
		myrlLayout.setOnClickListener(this);
		// Without a network, no extras are read, no page loads and the follow text gets no
		// listener; the chat row and student button still respond.
		if (checkNetState()) {
			tvAdd.setOnClickListener(this);
			getIntentData();
			initWebviewData();
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		mobile = intent.getStringExtra("mobile");
		name = intent.getStringExtra("name");
		photourl = intent.getStringExtra("cphotourl");
		studentInfo = intent.getStringExtra("studentInfo");
		oper = intent.getStringExtra("oper");
	}

	private void initWebviewData() {
		try {
			webView = (WebView) findViewById(R.id.detail_webview);
			// The page address carries the id and oper from the extras plus a fixed t=5.
			String url = "http://www.server.example/share?id=" + id + "&oper=" + oper + "&t=5";
			LogUtil.d(TAG, "webview " + "loadurl: " + url);
			webView.loadUrl(url);
			webView.setWebViewClient(new disclaimerWebViewClient());
			webView.getSettings().setJavaScriptEnabled(true);
		} catch (Exception ex) {
			LogUtil.d("mx", ex);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		MobclickAgent.onEvent(NearbyDetailActivity.this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_rl:
			// The self-check compares the target's mobile with this account's cid, so chatting
			// with yourself is blocked before any request is sent.
			if (mobile.equals(getApp().getCid())) {
				showToast(this, "不能与自己聊天");
			} else {
				addChatRoom();
			}
			break;
		case R.id.detail_addGrow:
			// The student list opens only when the studentInfo extra was sent.
			if (studentInfo != null) {
				Intent intent = new Intent(this, NearbyDetailStuListActivity.class);
				intent.putExtra("studentInfo", studentInfo);
				intent.putExtra("toid", id);
				intent.putExtra("tomobile", mobile);
				startActivity(intent);
			}
			break;
		case R.id.detail_add:
			attention();
			break;
		default:
			break;
		}
	}

	private void addChatRoom() {
		final JSONObject request = doChat().getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.server.example/jsonclient", request, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				try {
					// Both "0" and "1028" open the conversation; any other code, or a network
					// error, shows the failure dialog.
					if ("0".equals(result.getString("code")) || "1028".equals(result.getString("code"))) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onMyError(VolleyError error) {
				handler.sendEmptyMessage(1);
				LogUtil.d(TAG, error);

			}

		});
	}

	private class disclaimerWebViewClient extends WebViewClient {

		/**
		 * Returning true keeps the WebView from following any link the page tries to open.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mLoadingView.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			myLLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			String data = "很抱歉，加载失败，请检测网络连接。";
			// On a load error, the page body is replaced with a fixed message through a
			// javascript: URL, and the action area is still revealed.
			view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
			view.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			myLLayout.setVisibility(View.VISIBLE);
		}

	}

	private void attention() {
		// The progress indicator is hidden in both callbacks; a JSON failure after hiding it is
		// only printed.
		showProgress(true);
		final JSONObject request = doAtten().getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.server.example/jsonclient", request, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				showProgress(false);
				try {
					if ("0".equals(result.getString("code"))) {
						showDialogOne(NearbyDetailActivity.this, "提示", "关注成功！");
					} else {
						showDialogOne(NearbyDetailActivity.this, "提示", "关注失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				showProgress(false);
				LogUtil.d(TAG, error);

			}

		});

	}

	/**
	 * Follows the target identified by tomobile and toid, with tid fixed at "0".
	 */
	private JsonRequest doAtten() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "86");
		req.put("action", "2");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("tomobile", mobile);
		req.put("toid", id);
		return req;
	}
	
	/**
	 * Sends this account's cid as both cid and mobile, with the target's mobile as tomobile.
	 */
	private JsonRequest doChat() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "108");
		req.put("action", "8");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("mobile", getApp().getCid());
		req.put("tomobile", mobile);
		req.put("mytype", "1");
		req.put("friendtype", "1");
		return req;
	}
}

/*
 * Shows a shared profile page in a WebView with a join row that starts a friend request. The id,
 * type, friend name, friend id and photo url come from the launching intent, and the "hide" extra
 * keeps the join row gone. When the network check passes and type and a non-empty id are present,
 * it loads a share URL with a progress dialog that DisclaimerWebViewClient closes once the page
 * finishes or fails. The join row forwards the extras to JoinFriendSignActivity, and a returned
 * result code of 300 is passed on to this activity's own caller before it closes.
 */
package cc.leme.jf.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.norneren.client.R;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class JoinFriendActivity extends LemiActivity implements View.OnClickListener {
	private String TAG = JoinFriendActivity.class.getSimpleName();
	private DisplayImageOptions options;
	private RelativeLayout  manager_avatar;
	private RelativeLayout rlJoin,rlIsFriend;
	private WebView webView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String id,mFriendName,mFriendId,mPhotourl,mType;
	/**
	 * Read from the "hide" extra; it is applied again after every page load or error, so the join
	 * row stays hidden when true.
	 */
	private boolean hiderlJoin = false;
	private String address;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joinfriend);
		id = getIntent().getStringExtra("id");
		mFriendName = getIntent().getStringExtra("friendName");
		mFriendId = getIntent().getStringExtra("friendid");
		mPhotourl = getIntent().getStringExtra("mPhotourl");
		mType = getIntent().getStringExtra("type");
		hiderlJoin = getIntent().getBooleanExtra("hide", false);
		address = getIntent().getStringExtra("address");
		setBackEvent();
		options = ImageUtil
				.initImageOptions(new CircleBitmapDisplayer(),R.drawable.my_default_photo);
		mLoadingView = findViewById(R.id.ly_loading);
		webView = (WebView) findViewById(R.id.detail_webview);
		rlJoin = (RelativeLayout)findViewById(R.id.join);
		rlIsFriend = (RelativeLayout)findViewById(R.id.rl_isfriend);
		manager_avatar = (RelativeLayout) findViewById(R.id.manager_avatar);
		rlJoin.setOnClickListener(this); 
		
		// Without network nothing below runs: the join row keeps its layout state and no URL is
		// loaded.
		if (checkNetState()) {
			rlJoin.setEnabled(true);
			if (hiderlJoin) {
			}
			rlJoin.setVisibility(hiderlJoin ? View.GONE : View.VISIBLE);
			rlIsFriend.setVisibility(View.GONE);
				if (mType != null && id != null && !id.isEmpty()) {
					try {
						manager_avatar.setVisibility(View.GONE);
						showProgress(JoinFriendActivity.this,"数据加载中……请稍等");
						// The query carries the id extra, a fixed t value and the type extra as
						// oper.
						String url = "http://www.server.example/share?id=" + id
								+ "&t=5&oper=" + mType;
						LogUtil.d(TAG, "webview loadurl: "+url);
						webView.loadUrl(url);
						webView.setWebViewClient(new DisclaimerWebViewClient());
						WebSettings webSettings = webView.getSettings();
						// JavaScript must be on for the error handler's javascript: URL to replace
						// the page body.
						webSettings.setJavaScriptEnabled(true);
					} catch (Exception ex) {
						LogUtil.d(TAG, ex);
					}
				}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.join:
			addFriend();
			break;
		default:
			break;
		}
	}
	/**
	 * 申请加为好友
	 */
	private void addFriend() {
		Intent intent = new Intent(this, JoinFriendSignActivity.class);
		// Keys are renamed on the way: the photo arrives as "mPhotourl" and leaves as "photourl",
		// and the type leaves as "friendtype".
		intent.putExtra("friendid", mFriendId);
		intent.putExtra("friendName", mFriendName);
		intent.putExtra("photourl", mPhotourl);
		intent.putExtra("friendtype", mType);
		intent.putExtra("id", id);
		startActivityForResult(intent, 300);
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked: JoinFriendSignActivity sets 300 after a successful
		// request, so this page closes and reports 300 upward, while a plain back press returns
		// another code and keeps it open.
		if(resultCode==300){
			Intent i = new Intent(); 
			setResult(300, i);
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart((UmengEventKey.mxVersion + TAG));
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}
	private class DisclaimerWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true makes the WebView ignore link navigations, so the share page stays
			// loaded.
			return true;
		}

		// 载入完成
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgress();
			mLoadingView.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			rlJoin.setVisibility(hiderlJoin ? View.GONE : View.VISIBLE);
		}

		// 加载失败时显示
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			String html = "很抱歉，加载失败，请检测网络连接。";
			// Replaces the page body with a local failure message through a javascript: URL, then
			// shows the view and ends the progress as in onPageFinished.
			view.loadUrl("javascript:document.body.innerHTML=\"" + html + "\"");
			view.setVisibility(View.VISIBLE);
			hideProgress();
			mLoadingView.setVisibility(View.GONE);
			rlJoin.setVisibility(hiderlJoin ? View.GONE : View.VISIBLE);
		}
	}
}

/*
 * Shows one incoming friend request and sends the user's accept or reject decision to the server.
 * onCreate reads the request from the "extra" intent string (a JSON object) and shows the name and
 * photo. A button tap sets state, and saveData posts the request built by doSave through Volley.
 * doResult then saves the friend to FriendInfoDao, removes the conversation the request came from,
 * and shows a result dialog. state is the value shared between onClick, doSave and doResult, so it
 * must be set before saveData runs.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreeFriendActivity extends LemiActivity implements View.OnClickListener {

	private String TAG = AgreeFriendActivity.class.getSimpleName();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Empty until a button is tapped, then "2" for agree or "3" for reject. doSave sends it, and
	 * doResult reads it again when the response arrives.
	 */
	private String state = "";
	private String mPhotourl;
	private String mFriendName;
	private String mFriendId;
	private String mType;
	private String id;
	/**
	 * Taken from the app in onCreate and stored as the owner of the local friend row.
	 */
	private String myUserid = "";

	/**
	 * Both conversation fields come from the intent; if either is null, doResult skips removing
	 * the conversation.
	 */
	private Conversation.ConversationType conversationType;
	private String conversationTargetId;

	private JSONObject extra;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreefriend);
		findViewById(R.id.agree).setOnClickListener(this);
		findViewById(R.id.reject).setOnClickListener(this);
		// A null extra leaves id, mFriendId, mFriendName, mPhotourl and mType all null for the
		// rest of the screen's life.
		String extraString = getIntent().getStringExtra("extra");
		conversationType = (Conversation.ConversationType) getIntent().getSerializableExtra("ConversationType");
		conversationTargetId = getIntent().getStringExtra("ConversationTargetId");
		myUserid = getApp().getMyUserid();
		LogUtil.d(TAG, extraString);
		if (extraString != null) {
			try {
				extra = new JSONObject(extraString);
				if (extra != null) {
					// optString returns "" for a missing key, so absent fields become empty
					// strings, not null.
					id = extra.optString("id");
					mFriendId = extra.optString("tomobile");
					mFriendName = extra.optString("name");
					mPhotourl = extra.optString("photourl");
					mType = extra.optString("type");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setBackEvent();
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
		showData();
	}

	private void showData() {
		// Only URLs longer than 10 characters are loaded. An empty string from optString, or null,
		// leaves the layout's default image.
		if (mPhotourl != null && mPhotourl.length() > 10) {
			ImageView myphoto = (ImageView) findViewById(R.id.newphoto);
			ImageLoader.getInstance().displayImage(mPhotourl, myphoto, options);
		}
		setItemText(R.id.tv_friendname, mFriendName);
	}

	@Override
	public void onClick(View v) {
		// Views other than the two buttons are ignored.
		switch (v.getId()) {
		case R.id.reject:
			state = "3";
			saveData();
			break;
		case R.id.agree:
			state = "2";
			saveData();
			break;
		}
	}

	private void saveData() {
		// The progress indicator is hidden again in both the success and error listeners.
		showProgress(true);
		JSONObject request = doSave().getJsonObject();
		LogUtil.d(TAG, request.toString());
		// With a non-null body, Volley's JsonObjectRequest sends a POST.
		JsonObjectRequest req = new JsonObjectRequest("http://app.example/jsonclient", request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						doResult(response);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A network error only hides progress and logs it, with no message to the
						// user, and the screen stays open so a button can be tapped again.
						showProgress(false);
						LogUtil.d(TAG, volleyError);
					}
				});
		getApp().addToRequestQueue(req);
	}

	private void doResult(JSONObject jo) {
		try {
			// Only code "0" counts as success. A missing "code" throws JSONException, which is
			// caught below and only logged.
			if ("0".equals(jo.getString("code"))) {
				// accepted requests are stored with status "1", rejected ones with "2"
				String status;
				if ("2".equals(state))
					status = "1";
				else
					status = "2";
				FriendInfoDao dao = new FriendInfoDao(this);
				UserInfos user = new UserInfos();
				user.setUserid(mFriendId);
				user.setUsername(mFriendName);
				user.setPortrait(mPhotourl);
				user.setStatus(status);
				user.setMyUserid(myUserid);
				user.setTime(Util.getCurrentTime());
				// succ decides, together with state, whether the agree dialog appears.
				boolean succ = dao.insertOrReplace(user);
				LogUtil.d(TAG, "FriendInfoDao insertOrReplace user " + succ + " :" + dao.queryUserInfos(mFriendId, myUserid));
				// The DAO is closed before any dialog is shown.
				dao.close();

				if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null &&
						conversationType != null && conversationTargetId != null) {
					RongIM.getInstance().getRongIMClient().removeConversation(conversationType, conversationTargetId);
					LogUtil.d(TAG, "removeConversation item:"+conversationType.getName() + " -- " + conversationTargetId);
				}

				// The agree dialog needs both an agree tap and a successful insert. Every other
				// outcome shows the dialog that reports a successful rejection.
				if ("2".equals(state) && succ) {
					showAgreeDialog();
				} else {
					showDialogOneWithClose(this, "提示", "拒绝成功。");
				}
				Intent i = new Intent();
				// Result code 300 with an empty intent is set now, before either dialog finishes
				// the activity.
				setResult(300, i);
			} else {
				showDialogOneWithClose(this, "提示", "好友已存在。");
			}
		} catch (Exception ex) {
			LogUtil.d("lemi",TAG, ex);
		}
	}

	private void showAgreeDialog() {
		final AlertDialogUtil baseAlertDialogUtil = new AlertDialogUtil(this);
		baseAlertDialogUtil.setTitle("提示");
		baseAlertDialogUtil.setContent("添加好友成功。");
		baseAlertDialogUtil.setConfirmClickListener("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseAlertDialogUtil.cancel();
				Uri uri = Uri.parse("rong://" + getPackageName()).buildUpon()
						.appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
						.appendQueryParameter("targetId", mFriendId).appendQueryParameter("title", mFriendName)
						.build();

				startActivity(new Intent("android.intent.action.VIEW", uri));
				AgreeFriendActivity.this.finish();
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});
		baseAlertDialogUtil.setNoCancel();
		baseAlertDialogUtil.show();
	}

	/**
	 * Builds command 108, action 6. The message text is chosen by state, and both "operation" and
	 * "extra" carry the state value itself.
	 */
	private JsonRequest doSave() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "108");
		req.put("action", "6");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("tomobile", mFriendId);
		req.put("type", mType);
		req.put("myname", getApp().getMy().getUserName());
		req.put("friendname", mFriendName);
		if ("3".equals(state))
			req.put("message", "拒绝加为好友");
		else
			req.put("message", "同意加为好友");
		req.put("operation", state);
		req.put("extra", state);
		return req;
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Page tracking is keyed by the version prefix plus TAG; onPause ends the same key.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}

}

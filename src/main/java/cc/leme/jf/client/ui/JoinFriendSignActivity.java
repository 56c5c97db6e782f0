/*
 * Sends a friend request with an optional greeting and, on success, stores the friend locally.
 * onCreate reads the friend extras and, unless friendid contains "p" plus the user's own cid,
 * records the current user's id. The submit button posts cmd 108 action 6 through the app's
 * request queue, and the reply code picks the dialog: "0" also saves the friend with status "0"
 * through FriendInfoDao and sets result 300, "1028" reports that the friend exists, and any other
 * code reports failure. A network error only dismisses the progress and logs.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;

import org.json.JSONObject;

/**
 * 加为好友验证信息
 *
 */
public class JoinFriendSignActivity extends LemiActivity implements
		View.OnClickListener {

	private String TAG = JoinFriendSignActivity.class.getSimpleName();

	/**
	 * These empty defaults are replaced in onCreate by the intent extras, which may be null.
	 */
	private String friendid = "",myUserid="";
	private String friendName = "";
	private String photourl = "";
	private String friendtype = "";
	private String id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joinfriendsign);
		findViewById(R.id.search).setOnClickListener(this);
		setBackEvent();
		id = getIntent().getStringExtra("id");
		friendid = getIntent().getStringExtra("friendid");
		friendName = getIntent().getStringExtra("friendName");
		photourl = getIntent().getStringExtra("photourl");
		friendtype = getIntent().getStringExtra("friendtype");
		// With cid 123, a friendid of "p123" matches, so only a toast appears and myUserid stays
		// empty.
		if (friendid != null && friendid.contains("p" + getApp().getCid())) {
			Util.showToast(this, "不能添加自己为好友！");
		} else {
			myUserid = getApp().getMyUserid();// 获取Userid
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 提交
		case R.id.search:
			saveData();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存数据
	 */
	private void saveData() {

		// Without friendid or friendtype the tap does nothing and no progress is shown.
		if (friendid != null && friendtype != null) {
			showProgress(true);

			JSONObject request = doSave().getJsonObject();
			LogUtil.d(TAG, request.toString());
			JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient",
					request, new Response.Listener<JSONObject>() {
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
	}

	/**
	 * 处理数据操作后的结果
	 * 
	 * @param jo
	 */
	private void doResult(JSONObject jo) {
		try {
			// 保存成功
			if ("0".equals(jo.getString("code"))) {
				FriendInfoDao dao = new FriendInfoDao(this);// 存入数据库
				UserInfos user = new UserInfos();
				user.setUserid(friendid);
				user.setUsername(friendName);
				user.setPortrait(photourl);
				user.setStatus("0");
				user.setMyUserid(myUserid);// 一定要加上
				user.setTime(Util.getCurrentTime());
				boolean succ = dao.insertOrReplace(user);
				// Reads the row back by friendid and myUserid so the log shows what was stored.
				LogUtil.d(TAG, "FriendInfoDao insertOrReplace user " + succ
						+ " :" + dao.queryUserInfos(friendid, myUserid));
				dao.close();
				Intent i = new Intent();
				// Set before the dialog so that JoinFriendActivity, which checks for 300, closes
				// itself when this screen ends.
				setResult(300, i);
				showDialogOneWithClose(this, "提示信息", "添加好友的请求发送成功！");
			} else if ("1028".equals(jo.getString("code"))) {
				showDialogOneWithClose(this, "提示信息", "好友已存在！");
			} else {
				showDialogOneWithClose(this, "提示信息", "添加好友的请求发送失败！");
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", TAG, ex);
		}
	}

	/**
	 * 将extra用json方式存储
	 * 
	 * @return
	 */
	private String getExtra() {
		JSONObject extra = new JSONObject();
		try {
			extra.put("id", id);
			// Here tomobile is the sender's own cid with a "p" prefix, while the request's
			// top-level tomobile names the recipient.
			extra.put("tomobile", "p" + getApp().getCid());
			extra.put("name", getApp().getMy().getUserName());
			extra.put("photourl", getApp().getMy().getCphotourl());
			extra.put("type", "1");
		} catch (Exception ex) {
			LogUtil.d(TAG, ex);
		}
		return extra.toString();
	}

	private JsonRequest doSave() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "108");
		req.put("action", "6");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		// Type "2" gets a "t" prefix and type "1" a "p" prefix unless friendid already contains
		// that letter, e.g. "42" becomes "t42" but "t42" is sent as is; any other type sends no
		// tomobile.
		if ("2".equals(friendtype)) {
			if (!friendid.contains("t")) {
				req.put("tomobile", "t" + friendid);
			} else {
				req.put("tomobile", friendid);
			}
		}
		if ("1".equals(friendtype)) {
			if (!friendid.contains("p")) {
				req.put("tomobile", "p" + friendid);
			} else {
				req.put("tomobile", friendid);
			}
		}
		req.put("type", getIntent().getStringExtra("friendtype"));// 参数
		// 获取验证信息
		String message = getItemText(R.id.et_message);
		// An empty box or the bare text "我是" sends only the plain request text; typing "hi" sends
		// "请求加为好友，并说：hi".
		if (message.isEmpty() || message.equals("我是")) {
			message = "请求加为好友";
		} else {
			message = "请求加为好友，并说：" + message;
		}
		req.put("message", message);
		req.put("extra", getExtra());
		req.put("operation", "1");
		return req;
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
}

package com.norneren.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.adapter.GroupInviteAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 邀请好友入群：列出不在群里的好友，勾选后逐个加入群（cmd 109 action 5）
 */
public class GroupInviteActivity extends LemiActivity {
	private String TAG = GroupInviteActivity.class.getSimpleName();
	private String mGroupId;
	private List<UserInfos> friends = new ArrayList<UserInfos>();
	private GroupInviteAdapter adapter;
	private int pending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_list);
		setBackEvent();
		setItemText(R.id.tv_common_title, getString(R.string.screens_group_invite));
		mGroupId = getIntent().getStringExtra("mGroupId");
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> member = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("member");
		List<String> memberIds = new ArrayList<String>();
		if (member != null) {
			for (HashMap<String, String> m : member) {
				memberIds.add(m.get("id"));
				memberIds.add(m.get("mobile"));
			}
		}
		FriendInfoDao dao = new FriendInfoDao(this);
		for (UserInfos user : dao.queryFormal(getApp().getMyUserid())) {
			if (!memberIds.contains(user.getUserid())) {
				friends.add(user);
			}
		}
		dao.close();
		adapter = new GroupInviteAdapter(this, friends);
		((ListView) findViewById(R.id.screens_listview)).setAdapter(adapter);
		TextView invite = (TextView) findViewById(R.id.title_right);
		invite.setText(R.string.screens_invite);
		invite.setVisibility(View.VISIBLE);
		invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invite();
			}
		});
	}

	private void invite() {
		List<String> checked = new ArrayList<String>(adapter.getCheckedItem());
		if (checked.isEmpty()) {
			Util.toast(getString(R.string.screens_choose_friends));
			return;
		}
		if (!checkNetState()) {
			return;
		}
		showProgress(this, getString(R.string.screens_inviting));
		pending = checked.size();
		for (UserInfos user : friends) {
			if (checked.contains(user.getUserid())) {
				addMember(user);
			}
		}
	}

	private void addMember(UserInfos user) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "109");
		req.put("action", "5");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("groupid", mGroupId);
		req.put("mobile", user.getUserid());
		req.put("name", user.getUsername());
		req.put("type", "1");
		JSONObject jo = req.getJsonObject();
		LogUtil.d(TAG, jo.toString());
		getApp().addToRequestQueue(new JsonObjectRequest("http://www.server.example/jsonclient", jo,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						done();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d(TAG, error);
						done();
					}
				}));
	}

	// The caller reloads the members whatever the result, so the screen closes once every
	// request has been answered.
	private void done() {
		if (--pending == 0) {
			hideProgress();
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.group_invite);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.group_invite);
		MobclickAgent.onPause(this);
	}
}

/*
 * Creates a new group album or edits an existing one, depending on whether the intent carries a
 * GroupAlbum. initView fills the fields and sets isUpdate. The save button validates the input,
 * copies it into album and sends one JSON request, which adds albumid only when updating. A "0"
 * reply code sets result 22 with the album and shows a closing dialog, while any other code shows
 * a failure message.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.model.GroupAlbum;

import org.json.JSONObject;

public class GroupAlbumNewActivity extends LemiActivity {

	private final String TAG = GroupAlbumNewActivity.class.getSimpleName();
	private GroupAlbum album;
	private EditText ed_name = null;
	private EditText ed_desc = null;
	private String mGroupId; // 群组id
	/**
	 * This flag decides whether doSave sends albumid. It is true only when the intent supplied an
	 * album.
	 */
	private boolean isUpdate = false;
	private LinearLayout llLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_edit);
		llLayout = (LinearLayout) findViewById(R.id.ll);
		// Tapping the blank background hides the soft keyboard.
		llLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInputView();
			}
		});
		setBackEvent();
		setSaveEvent();
		initView();
	}

	private void initView() {
		mGroupId = getIntent().getStringExtra("mGroupId");
		album = (GroupAlbum) getIntent().getSerializableExtra("GroupAlbum");
		ed_name = (EditText) findViewById(R.id.album_et_name);
		ed_desc = (EditText) findViewById(R.id.album_et_desc);
		if (album != null) {
			isUpdate = true;
			ed_name.setText(album.getAlbumname());
			ed_desc.setText(album.getAlbumdesc());
			setItemText(R.id.album_title, getString(R.string.album_update));
		} else {
			isUpdate = false;
			// A new album takes its group id from the "mGroupId" extra.
			album = new GroupAlbum();
			album.setGroupid(mGroupId);
			setItemText(R.id.album_title, getString(R.string.album_new));
		}
	}

	private void setSaveEvent() {
		Button btn_save = (Button) findViewById(R.id.album_bt_confirm);
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInputView();
				String name = ed_name.getText().toString();
				String desc = ed_desc.getText().toString();
				// The name must pass Util.isText, but the description is only checked for blank.
				// The network check comes last, so validation messages still appear offline.
				if (!Util.isText(name)) {
					showDialogOne(GroupAlbumNewActivity.this, "提示信息",
							"相册名称含有非法字符或者空，仅支持字母、数字、下划线、汉字，请重新输入。");
					return;
				}
				if (Util.isBlank(desc)) {
					showDialogOne(GroupAlbumNewActivity.this, "提示信息", "请输入相册描述");
					return;
				}

				if (!checkNetState()) {
					return;
				}
				// album is changed only after every check passes, so a rejected input leaves it
				// untouched.
				album.setAlbumname(name);
				album.setAlbumdesc(desc);
				showProgress(true);
				saveData();
			}
		});
	}

	private void doResult(JSONObject jo) {
		try {
			// A reply without "code" throws here; the broad catch only logs it, so no dialog
			// appears.
			String code = jo.getString("code");
			if ("0".equals(code)) {
				Intent i = new Intent();
				i.putExtra("album", album);
				// A caller that started this screen for a result receives result code 22 and the
				// saved album under "album".
				setResult(22, i);
				showDialogOneWithClose(GroupAlbumNewActivity.this, "提示信息", "保存成功！");
			} else {
				LogUtil.d("msg", jo.toString());
				code = jo.getString("code");
				LogUtil.d("msg", "code:" + code);
				showDialogOne(GroupAlbumNewActivity.this, "提示信息", "保存操作失败！");
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}
	}

	private void saveData() {
		showProgress(true);
		JSONObject request = doSave().getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", request,
				new Response.Listener<JSONObject>() {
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

	/**
	 * groupid always comes from the intent extra, not from album. Only the presence of albumid
	 * separates an update request from a create request.
	 */
	private JsonRequest doSave() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "109");
		req.put("action", "8");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("groupid", mGroupId);
		req.put("albumname", album.getAlbumname());
		req.put("albumdesc", album.getAlbumdesc());
		if (isUpdate) {
			req.put("albumid", album.getId());
		}
		return req;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.group_album_new);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.group_album_new);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.group_album_new);
		MobclickAgent.onPause(this);
	}
}

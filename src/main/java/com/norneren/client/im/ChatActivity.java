package com.norneren.client.im;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.rong.imlib.model.Conversation;

/**
 * 单聊：打开与targetId（用户名username）的融云私聊会话
 */
public class ChatActivity extends Activity {
	/**
	 * 用户资料更新后发出的广播（会话界面的名称和头像取自IM的用户缓存，MyActivity同时刷新了该缓存）
	 */
	public static final String UPDATE_CHAT_DATA_ACTION = "com.norneren.client.update_chat_data_action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String targetId = getIntent().getStringExtra("targetId");
		// IM user ids are "p" and the mobile number.
		if (!targetId.contains("p")) {
			targetId = "p" + targetId;
		}
		Uri uri = Uri.parse("rong://" + getPackageName()).buildUpon()
				.appendPath("conversation")
				.appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", getIntent().getStringExtra("username")).build();
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		finish();
	}
}

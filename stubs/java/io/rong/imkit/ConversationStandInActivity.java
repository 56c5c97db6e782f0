/*
 * A plain stand-in for the Rong IM SDK's kit: the conversation screen the
 * rong://<package>/conversation/<type>?targetId=…&title=… view intents open. It shows the
 * conversation's type, target id and title (asked of RongIM when the uri has none), and no
 * messages: there is no IM server.
 */
package io.rong.imkit;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class ConversationStandInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		String type = uri.getLastPathSegment();
		String targetId = uri.getQueryParameter("targetId");
		String title = uri.getQueryParameter("title");
		if (TextUtils.isEmpty(title) && RongIM.getInstance() != null) {
			if (Conversation.ConversationType.PRIVATE.getName().equals(type)) {
				UserInfo userInfo = RongIM.getInstance().getUserInfo(targetId);
				title = userInfo == null ? null : userInfo.getName();
			} else if (Conversation.ConversationType.GROUP.getName().equals(type)) {
				Group group = RongIM.getInstance().getGroupInfo(targetId);
				title = group == null ? null : group.getName();
			}
		}
		setTitle(title);
		TextView text = new TextView(this);
		text.setText(type + "\n" + targetId + "\n" + title);
		setContentView(text);
	}
}

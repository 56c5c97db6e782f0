package io.rong.app;

import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import cc.leme.jf.client.ui.AgreeFriendActivity;
import cc.leme.jf.client.ui.ConversationActivity;
import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.GroupDao;
import io.rong.app.database.UserInfos;
import io.rong.app.message.DeAgreedFriendRequestMessage;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ContactNotificationMessage;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * Joins the IM client to the app: answers its user and group lookups from the app's own tables,
 * and hands received messages and connection changes on to the app's screens.
 */
public final class RongCloudEvent implements RongIM.UserInfoProvider, RongIM.GroupInfoProvider,
		RongIMClient.OnReceiveMessageListener, RongIMClient.ConnectionStatusListener {

	private static final String TAG = RongCloudEvent.class.getSimpleName();
	private static RongCloudEvent mRongCloudInstance;
	private final Context mContext;

	private RongCloudEvent(Context context) {
		mContext = context;
		RongIM.setUserInfoProvider(this);
		RongIM.setGroupInfoProvider(this);
	}

	public static void init(Context context) {
		mRongCloudInstance = new RongCloudEvent(context);
	}

	public static RongCloudEvent getInstance() {
		return mRongCloudInstance;
	}

	/**
	 * Sets the listeners that need a connected client; called after each successful connect.
	 */
	public void setOtherListener() {
		RongIMClient client = RongIM.getInstance().getRongIMClient();
		client.setOnReceiveMessageListener(this);
		client.setConnectionStatusListener(this);
	}

	@Override
	public UserInfo getUserInfo(String userId) {
		FriendInfoDao dao = new FriendInfoDao(mContext);
		UserInfos user = dao.queryUserInfos(userId, LemiApp.getInstance().getMyUserid());
		dao.close();
		if (user == null) {
			return null;
		}
		Uri portrait = user.getPortrait() == null ? null : Uri.parse(user.getPortrait());
		return new UserInfo(user.getUserid(), user.getUsername(), portrait);
	}

	/**
	 * The group from the login's map, else from the user's stored groups; null if neither has it.
	 */
	@Override
	public Group getGroupInfo(String groupId) {
		HashMap<String, Group> groupMap = DemoContext.getInstance().getGroupMap();
		if (groupMap != null && groupMap.containsKey(groupId)) {
			return groupMap.get(groupId);
		}
		GroupDao dao = new GroupDao(mContext);
		List<Group> groups = dao.queryConversationGroupData(LemiApp.getInstance().getMyUserid());
		dao.close();
		for (Group group : groups) {
			if (groupId.equals(group.getId())) {
				return group;
			}
		}
		return null;
	}

	/**
	 * A friend request opens AgreeFriendActivity; an accepted request of the user's makes the
	 * requested user a friend. Every message reloads the conversation list.
	 */
	@Override
	public void onReceived(Message message) {
		MessageContent content = message.getContent();
		if (content instanceof ContactNotificationMessage) {
			Intent intent = new Intent(mContext, AgreeFriendActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("extra", ((ContactNotificationMessage) content).getExtra());
			intent.putExtra("ConversationType", message.getConversationType());
			intent.putExtra("ConversationTargetId", message.getTargetId());
			mContext.startActivity(intent);
		} else if (content instanceof DeAgreedFriendRequestMessage) {
			String myUserid = LemiApp.getInstance().getMyUserid();
			FriendInfoDao dao = new FriendInfoDao(mContext);
			UserInfos user = dao.queryUserInfos(((DeAgreedFriendRequestMessage) content).getFriendId(), myUserid);
			if (user != null) {
				user.setStatus("1");
				user.setTime(Util.getCurrentTime());
				dao.insertOrReplace(user);
			}
			dao.close();
		}
		mContext.sendBroadcast(new Intent(ConversationActivity.UPDATE_CONVERSATION_DATA_ACTION));
	}

	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
		LogUtil.d(TAG, "connection status " + status);
	}
}

/*
 * A plain stand-in for the Rong IM SDK's kit: the entry the app uses, over the stand-in client.
 * Its chat screens are ConversationStandInActivity, opened by the rong://<package>/conversation/
 * view intents, and ConversationListFragment. User and group names come from the refreshed caches,
 * else from the providers the app registers. Message types and templates are taken and not kept:
 * the stand-in's screens show no messages.
 */
package io.rong.imkit;

import java.util.HashMap;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
	private static RongIM sInstance;
	private static UserInfoProvider sUserInfoProvider;
	private static GroupInfoProvider sGroupInfoProvider;
	private final HashMap<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
	private final HashMap<String, Group> groupCache = new HashMap<String, Group>();

	public static void init(Context context) {
		if (sInstance == null) {
			sInstance = new RongIM();
		}
	}

	// null before init
	public static RongIM getInstance() {
		return sInstance;
	}

	public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
		RongIMClient.getInstance().connect(token, callback);
		return sInstance;
	}

	public static void registerMessageType(Class<? extends MessageContent> messageType) {
	}

	public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
	}

	public static void setUserInfoProvider(UserInfoProvider provider) {
		sUserInfoProvider = provider;
	}

	public static void setGroupInfoProvider(GroupInfoProvider provider) {
		sGroupInfoProvider = provider;
	}

	public RongIMClient getRongIMClient() {
		return RongIMClient.getInstance();
	}

	public void logout() {
		RongIMClient.getInstance().disconnect();
	}

	public void disconnect() {
		RongIMClient.getInstance().disconnect();
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		userInfoCache.put(userInfo.getUserId(), userInfo);
	}

	public void refreshGroupInfoCache(Group group) {
		groupCache.put(group.getId(), group);
	}

	// null when neither the cache nor the provider knows the user
	public UserInfo getUserInfo(String userId) {
		if (!userInfoCache.containsKey(userId) && sUserInfoProvider != null) {
			UserInfo userInfo = sUserInfoProvider.getUserInfo(userId);
			if (userInfo != null) {
				userInfoCache.put(userId, userInfo);
			}
		}
		return userInfoCache.get(userId);
	}

	public Group getGroupInfo(String groupId) {
		if (!groupCache.containsKey(groupId) && sGroupInfoProvider != null) {
			Group group = sGroupInfoProvider.getGroupInfo(groupId);
			if (group != null) {
				groupCache.put(groupId, group);
			}
		}
		return groupCache.get(groupId);
	}

	public void startCustomerServiceChat(Context context, String customerServiceId, String title) {
		startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, customerServiceId, title);
	}

	private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface GroupInfoProvider {
		Group getGroupInfo(String groupId);
	}

	public interface LocationProvider {
		interface LocationCallback {
		}
	}
}

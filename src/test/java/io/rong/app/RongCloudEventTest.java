package io.rong.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.norneren.client.ui.LemiApp;

import cc.leme.jf.client.ui.AgreeFriendActivity;
import cc.leme.jf.client.ui.ConversationActivity;
import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;
import io.rong.app.message.DeAgreedFriendRequestMessage;
import io.rong.imlib.model.ContactNotificationMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

@RunWith(RobolectricTestRunner.class)
public class RongCloudEventTest {

	@Test
	public void aFriendRequestOpensTheScreenToAcceptIt() {
		String extra = "{\"id\":\"7\",\"tomobile\":\"p13800000001\",\"name\":\"Li\",\"photourl\":\"\",\"type\":\"1\"}";
		RongCloudEvent.getInstance().onReceived(Message.obtain("p13800000001",
				Conversation.ConversationType.SYSTEM, new ContactNotificationMessage(extra)));

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AgreeFriendActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(extra, started.getStringExtra("extra"));
		assertEquals(Conversation.ConversationType.SYSTEM, started.getSerializableExtra("ConversationType"));
		assertEquals("p13800000001", started.getStringExtra("ConversationTargetId"));
		boolean listReloaded = false;
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			listReloaded |= ConversationActivity.UPDATE_CONVERSATION_DATA_ACTION.equals(broadcast.getAction());
		}
		assertTrue(listReloaded);
	}

	@Test
	public void anAcceptedRequestMakesThePendingContactAFriend() throws Exception {
		LemiApp.getInstance().setCid("13900000000");
		FriendInfoDao dao = new FriendInfoDao(RuntimeEnvironment.getApplication());
		UserInfos pending = new UserInfos();
		pending.setUserid("p13800000001");
		pending.setStatus("0");
		pending.setMyUserid("p13900000000");
		dao.insertOrReplace(pending);

		RongCloudEvent.getInstance().onReceived(Message.obtain("p13800000001",
				Conversation.ConversationType.PRIVATE, new DeAgreedFriendRequestMessage(
						"{\"friendId\":\"p13800000001\",\"message\":\"同意加为好友\"}".getBytes("UTF-8"))));

		assertTrue(dao.isMyFriend("p13800000001", "p13900000000"));
		dao.close();
	}
}

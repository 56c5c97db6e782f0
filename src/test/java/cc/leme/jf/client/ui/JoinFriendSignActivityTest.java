package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;

import io.rong.app.RongCloudEvent;
import io.rong.imlib.model.ContactNotificationMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Friends (cmd 108): a parent finds another by phone number and asks; the other accepts from the
 * request the IM hands on; both then see each other among their contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinFriendSignActivityTest {

	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	private static void drain() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// started screens are kept app-wide: only what the next tap starts counts
		}
	}

	/** Waits for a new dialog of AlertDialogUtil and answers its text. */
	static String answer(final Dialog before) throws Exception {
		AppSession.waitUntil("the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != before && d != null && d.findViewById(R.id.alert_dialog_content) != null;
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content)).getText().toString();
	}

	/** Searches the number; answers the first person found, on the result screen. */
	private static View found(String mobile) throws Exception {
		drain();
		SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_friend_keyword)).setText(mobile);
		search.findViewById(R.id.search_friend_search).performClick();
		SearchFriendResultActivity result = Robolectric.buildActivity(SearchFriendResultActivity.class, next(search)).setup().get();
		final ListView list = ((PullToRefreshListView) result.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the people found", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	/** Taps add on the first person found, opens the request and sends it. */
	private static String askFriend(String mobile) throws Exception {
		View row = found(mobile);
		row.findViewById(R.id.item_btn_add).performClick();
		JoinFriendActivity page = Robolectric.buildActivity(JoinFriendActivity.class, next((Activity) row.getContext())).setup().get();
		page.findViewById(R.id.join).performClick();
		JoinFriendSignActivity sign = Robolectric.buildActivity(JoinFriendSignActivity.class, next(page)).setup().get();
		((EditText) sign.findViewById(R.id.et_message)).setText("孩子的同学家长");
		Dialog before = ShadowDialog.getLatestDialog();
		sign.findViewById(R.id.search).performClick();
		return answer(before);
	}

	/** The contacts tab of the message screen, once it shows the friend. */
	private static ListView contacts(final String friend) throws Exception {
		ConversationActivity messages = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) messages.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the friend " + friend, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(list, friend) >= 0;
			}
		});
		return list;
	}

	private static int row(ListView list, String friend) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof HashMap && friend.equals(((HashMap<?, ?>) row).get("friendname"))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void aParentAsksAnotherToBeFriendsWhoAcceptsAndBothSeeEachOther() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		assertEquals("添加好友的请求发送成功！", askFriend("13900139000"));

		AppSession.login("13900139000", "654321");
		drain();
		String extra = "{\"id\":\"1001\",\"tomobile\":\"p13800138000\",\"name\":\"王芳\",\"photourl\":\"\",\"type\":\"1\"}";
		RongCloudEvent.getInstance().onReceived(Message.obtain("p13800138000", Conversation.ConversationType.SYSTEM,
				new ContactNotificationMessage(extra)));
		AgreeFriendActivity agree = Robolectric.buildActivity(AgreeFriendActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		Dialog before = ShadowDialog.getLatestDialog();
		agree.findViewById(R.id.agree).performClick();
		assertEquals("添加好友成功。", answer(before));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_confirm).performClick();
		Intent chat = next(agree);
		assertEquals("rong://" + agree.getPackageName() + "/conversation/private?targetId=p13800138000&title=%E7%8E%8B%E8%8A%B3",
				chat.getDataString());
		contacts("王芳");

		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		ListView mine = contacts("张伟");
		drain();
		View contact = mine.getAdapter().getView(row(mine, "张伟"), null, mine);
		assertEquals(View.GONE, contact.findViewById(R.id.item_menu_group).getVisibility());
		mine.performItemClick(contact, row(mine, "张伟"), 0);
		assertEquals(View.VISIBLE, contact.findViewById(R.id.item_menu_group).getVisibility());
		contact.findViewById(R.id.item_menu_chat_layout).performClick();
		Intent talk = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("p13900139000", talk.getData().getQueryParameter("targetId"));
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(talk, 0) != null);
		ConverationActivity older = Robolectric.buildActivity(ConverationActivity.class).setup().get();
		older.findViewById(R.id.friends_add).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_mycontact).performClick();
		MyContactsActivity page = Robolectric.buildActivity(MyContactsActivity.class, next(older)).setup().get();
		final ListView friends = (ListView) page.findViewById(R.id.contacts_list);
		AppSession.waitUntil("my contacts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(friends, "张伟") >= 0;
			}
		});
		int at = row(friends, "张伟");
		View friend = friends.getAdapter().getView(at, null, friends);
		friends.performItemClick(friend, at, 0);
		assertEquals(View.VISIBLE, friend.findViewById(R.id.item_menu_group).getVisibility());
		friend.findViewById(R.id.item_menu_chat_layout).performClick();
		assertEquals(talk.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
		friends.performItemClick(friend, at, 0);
		assertEquals(View.GONE, friend.findViewById(R.id.item_menu_group).getVisibility());
		View again = found("13900139000");
		assertEquals(View.GONE, again.findViewById(R.id.item_btn_add).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.item_tv_isfriend).getVisibility());
	}

	@Test
	public void aParentSearchingHisOwnNumberFindsNobody() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		drain();
		SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_friend_keyword)).setText(AppSession.PARENT);
		search.findViewById(R.id.search_friend_search).performClick();
		SearchFriendResultActivity result = Robolectric.buildActivity(SearchFriendResultActivity.class, next(search)).setup().get();
		final View empty = result.findViewById(R.id.empty_list_item);
		AppSession.waitUntil("the empty result", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
	}
}

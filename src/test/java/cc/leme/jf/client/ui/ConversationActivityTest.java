package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.GroupNewActivityTest;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

	@Test
	public void anUpdateBroadcastRebuildsTheConversationList() throws Exception {
		AppSession.login("13500135000", "123456");
		// the conversation list comes once the parent's groups are synced
		GroupNewActivityTest.createGroup("周末绘本会");
		final ConversationActivity messages = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		AppSession.waitUntil("the conversation list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return messages.getSupportFragmentManager().findFragmentById(R.id.conver_list) != null;
			}
		});
		final Fragment first = messages.getSupportFragmentManager().findFragmentById(R.id.conver_list);
		messages.sendBroadcast(new Intent(ConversationActivity.UPDATE_CONVERSATION_DATA_ACTION));
		AppSession.waitUntil("a new conversation list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Fragment now = messages.getSupportFragmentManager().findFragmentById(R.id.conver_list);
				return now != null && now != first;
			}
		});
		assertNotSame(first, messages.getSupportFragmentManager().findFragmentById(R.id.conver_list));
	}

	@Test
	public void aContactSearchOfSpacesKeepsOneHeader() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		ConversationActivity messages = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.listview)).getRefreshableView();
		int headers = list.getHeaderViewsCount();
		EditText search = (EditText) messages.findViewById(R.id.et_keywords);
		search.setText(" ");
		search.setText("  ");
		assertEquals(headers, list.getHeaderViewsCount());
	}
}

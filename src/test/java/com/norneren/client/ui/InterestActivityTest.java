package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cc.leme.jf.client.ui.ActivityReplyActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;

/** The old interest list, which no screen opens, and the replies to one of its events. */
@RunWith(RobolectricTestRunner.class)
public class InterestActivityTest {

	@Test
	public void aParentRepliesToAnEventOfTheInterestList() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		InterestActivity interest = Robolectric.buildActivity(InterestActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) interest.findViewById(R.id.listview)).getRefreshableView();
		ListAdapter rows = ListRows.atLeast(list, 1);
		rows.getView(0, null, list).findViewById(R.id.comment_linear).performClick();
		Intent next = shadowOf(interest).getNextStartedActivity();
		assertEquals(ActivityReplyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(((Map<?, ?>) rows.getItem(0)).get("id"), next.getStringExtra("masterid"));

		ActivityReplyActivity reply = Robolectric.buildActivity(ActivityReplyActivity.class, next).setup().get();
		((EditText) reply.findViewById(R.id.chat_text)).setText("我们一家报名参加");
		reply.findViewById(R.id.chat_send).performClick();
		final ListView replies = (ListView) reply.findViewById(R.id.listview);
		AppSession.waitUntil("the reply in the list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListAdapter shown = ListRows.of(replies);
				for (int i = 0; shown != null && i < shown.getCount(); i++) {
					if ("我们一家报名参加".equals(((Map<?, ?>) shown.getItem(i)).get("content"))) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void theMixinFilterShowsOnlyTheMixinEvents() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		InterestActivity interest = Robolectric.buildActivity(InterestActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) interest.findViewById(R.id.listview)).getRefreshableView();
		ListRows.atLeast(list, 2);
		interest.findViewById(R.id.ll_type_mixin).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_menu_type_mixin_yes)
				.performClick();
		// the seed has one such event, 861
		AppSession.waitUntil("only the mixin event", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListAdapter shown = ListRows.of(list);
				return shown != null && shown.getCount() == 1 && "861".equals(((Map<?, ?>) shown.getItem(0)).get("id"));
			}
		});
	}
}

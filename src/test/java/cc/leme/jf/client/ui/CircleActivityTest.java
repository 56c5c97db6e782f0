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
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;
import com.norneren.client.ui.SignupActivityTest;

/** Praising an event in the circle (cmd 41/6): counted once, kept for later readers; commenting on a post (cmd 104/1, 104/2). */
@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest {

	@SuppressWarnings("unchecked")
	public static HashMap<String, String> praiseEvent(final ListView list, String name) throws Exception {
		for (int i = 2; i < list.getAdapter().getCount(); i++) {
			final Object row = list.getAdapter().getItem(i);
			if (row instanceof HashMap && name.equals(((HashMap<?, ?>) row).get("content"))) {
				final String before = ((HashMap<String, String>) row).get("praisecount");
				final String toast = ShadowToast.getTextOfLatestToast();
				View view = list.getAdapter().getView(i, null, list);
				view.findViewById(R.id.praise_linear).performClick();
				AppSession.waitUntil("the praise's answer", new Callable<Boolean>() {
					@Override
					public Boolean call() {
						return !before.equals(((HashMap<?, ?>) row).get("praisecount"))
								|| ShadowToast.getTextOfLatestToast() != toast;
					}
				});
				return (HashMap<String, String>) row;
			}
		}
		throw new AssertionError("no event " + name + " in the circle");
	}

	@Test
	public void aParentPraisesAnEventAndTheCircleKeepsIt() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		HashMap<String, String> row = praiseEvent(SignupActivityTest.circleEvents(), "少儿天文科普讲座");
		assertEquals("1", row.get("praisestate"));
		int count = Integer.parseInt(row.get("praisecount"));
		ListView again = SignupActivityTest.circleEvents();
		for (int i = 2; i < again.getAdapter().getCount(); i++) {
			Object o = again.getAdapter().getItem(i);
			if (o instanceof HashMap && "少儿天文科普讲座".equals(((HashMap<?, ?>) o).get("content"))) {
				assertEquals("1", ((HashMap<?, ?>) o).get("praisestate"));
				assertEquals(String.valueOf(count), ((HashMap<?, ?>) o).get("praisecount"));
			}
		}
	}

	@Test
	public void aSecondPraiseIsRefused() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		praiseEvent(SignupActivityTest.circleEvents(), "周末亲子徒步：塘朗山");
		assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aParentCommentsOnAPostFromItsReplyCount() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		CircleActivity circle = Robolectric.buildActivity(CircleActivity.class).setup().get();
		while (shadowOf(circle).getNextStartedActivity() != null) {
			// started screens are kept app-wide: only what the tap starts counts
		}
		ListView list = ((PullToRefreshListView) circle.findViewById(R.id.listview)).getRefreshableView();
		ListRows.atLeast(list, 1);
		list.setSelection(list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		View reply = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.tv_activity_reply);
		assertTrue(reply.isShown());
		reply.performClick();
		Intent comments = shadowOf(circle).getNextStartedActivity();
		assertEquals(GrowuplogReplyActivity.class.getName(), comments.getComponent().getClassName());
		GrowuplogReplyActivity screen = Robolectric.buildActivity(GrowuplogReplyActivity.class, comments).setup().get();
		((EditText) screen.findViewById(R.id.chat_text)).setText("真为孩子高兴！");
		screen.findViewById(R.id.chat_send).performClick();
		final ListView shown = (ListView) screen.findViewById(R.id.listview);
		AppSession.waitUntil("the comment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; ListRows.of(shown) != null && i < ListRows.of(shown).getCount(); i++) {
					if ("真为孩子高兴！".equals(((HashMap<?, ?>) ListRows.of(shown).getItem(i)).get("content"))) {
						return true;
					}
				}
				return false;
			}
		});
		screen.findViewById(R.id.back).performClick();
		shadowOf(circle).receiveResult(comments, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(String.valueOf(ListRows.of(shown).getCount()), ListRows.text(list, 0, R.id.tv_activity_reply));
	}
}

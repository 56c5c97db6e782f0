package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;

/** The old growth-log feed of the consult hub and the page of one writer. */
@RunWith(RobolectricTestRunner.class)
public class GrowupLogActivityTest {

	@Test
	public void aParentPraisesAPostOnceAndOpensItsWritersPage() throws Exception {
		AppSession.login("13600136000", "222222");
		ConsultActivity hub = Robolectric.buildActivity(ConsultActivity.class).setup().get();
		assertTrue(hub.findViewById(R.id.growupnews).isShown());
		hub.findViewById(R.id.growupnews).performClick();
		GrowupLogActivity feed = Robolectric.buildActivity(GrowupLogActivity.class, shadowOf(hub).getNextStartedActivity())
				.setup().get();
		final ListView list = list(feed);
		// the newest post, as other parents' posts come and go
		final HashMap<String, String> post = item(ListRows.atLeast(list, 1), 0);
		final int before = Integer.parseInt(praises(list, 0));
		ListRows.of(list).getView(0, null, list).findViewById(R.id.layout_praise).performClick();
		AppSession.waitUntil("the praise", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return String.valueOf(before + 1).equals(praises(list, 0));
			}
		});
		ListRows.of(list).getView(0, null, list).findViewById(R.id.layout_praise).performClick();
		AppSession.waitUntil("the second praise refused", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "你已经顶过了！".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		ListRows.of(list).getView(0, null, list).findViewById(R.id.myphoto).performClick();
		Intent page = shadowOf(feed).getNextStartedActivity();
		assertEquals(GrowupLogPersonalActivity.class.getName(), page.getComponent().getClassName());
		GrowupLogPersonalActivity writer = Robolectric.buildActivity(GrowupLogPersonalActivity.class, page).setup().get();
		assertEquals(post.get("opername"), ((TextView) writer.findViewById(R.id.myname)).getText().toString());
		ListView own = list(writer);
		ListAdapter posts = ListRows.atLeast(own, 1);
		assertEquals(post.get("id"), item(posts, 0).get("id"));
		assertEquals(String.valueOf(before + 1), praises(own, 0));
		for (int i = 0; i < posts.getCount(); i++) {
			assertEquals(post.get("mobile"), item(posts, i).get("mobile"));
		}
		// a long press on the writer's header above the posts is let go
		int header = own.getHeaderViewsCount() - 1;
		assertFalse(own.getOnItemLongClickListener().onItemLongClick(own, null, header, own.getAdapter().getItemId(header)));
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, String> item(ListAdapter rows, int i) {
		return (HashMap<String, String>) rows.getItem(i);
	}

	private static String praises(ListView list, int row) {
		return ListRows.text(list, row, R.id.tv_fragment_common_praise);
	}
}

package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;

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

	@Test
	public void aWritersPageShowsEachRowAsItsOwnAndKeepsItsPage() throws Exception {
		String phone = "13400134011";
		AppSession.registerAndLogin(phone, "pass1234");
		// eleven posts, one more than a page, sent as the publishing screen sends them
		List<JsonRequest> requests = new ArrayList<JsonRequest>();
		for (int i = 0; i < 11; i++) {
			JsonRequest req = new JsonRequest();
			req.put("cmd", "103");
			req.put("action", "2");
			req.put("type", "0");
			req.put("tid", phone);
			req.put("cid", phone);
			req.put("content", "第" + i + "条");
			req.put("files", "");
			requests.add(req);
		}
		AppSession.sendAll(requests);
		Intent page = new Intent(AppSession.app(), GrowupLogPersonalActivity.class).putExtra("mobile", phone);
		ActivityController<GrowupLogPersonalActivity> screen = Robolectric.buildActivity(GrowupLogPersonalActivity.class, page).setup();
		PullToRefreshListView pull = (PullToRefreshListView) screen.get().findViewById(R.id.listview);
		ListView own = pull.getRefreshableView();
		final ListAdapter posts = ListRows.atLeast(own, 10);
		posts.getView(0, null, own).findViewById(R.id.layout_praise).performClick();
		AppSession.waitUntil("the praise", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1".equals(item(posts, 0).get("flag"));
			}
		});
		// the first row's view, praised and under its date, shown again for a row of the same day
		View row = posts.getView(1, posts.getView(0, null, own), own);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_growup_date).getVisibility());
		ImageView praise = (ImageView) row.findViewById(R.id.iv_fragment_common_praise);
		assertEquals(R.drawable.praise_icon, shadowOf(praise.getDrawable()).getCreatedFromResId());

		// the next page, then the screen in the background, then a pull-up: no page comes twice
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(pull, "mOnRefreshListener2").onPullUpToRefresh(pull);
		ListRows.atLeast(own, 11);
		screen.pause().stop();
		screen.restart().start().resume();
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(pull, "mOnRefreshListener2").onPullUpToRefresh(pull);
		AppSession.waitUntil("the end of the posts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "没有内容可以加载了！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(11, posts.getCount());
		// leaving the page sets it back to 1 for the next one
		screen.get().finish();
		screen.pause().stop().destroy();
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

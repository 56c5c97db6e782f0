package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.AppDetailActivity;

/** The old "find" pages no screen opens any more: recommended apps, training institutions, local events and the step ranking. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverOldPagesTest {

	@Test
	public void aParentBrowsesRecommendedApps() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FindApplicationActivity apps = Robolectric.buildActivity(FindApplicationActivity.class).setup().get();
		ShopActivityTest.drain(apps);
		ListView list = rows((ListView) apps.findViewById(R.id.listview), 2);
		click(list, 0);
		Intent detail = shadowOf(apps).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("宝宝识字", detail.getStringExtra("title"));
		assertEquals("深圳乐学科技有限公司", detail.getStringExtra("company"));
	}

	@Test
	public void aParentOpensATrainingInstitutionAndCannotPraiseItTwice() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FindEducationActivity edu = Robolectric.buildActivity(FindEducationActivity.class).setup().get();
		ShopActivityTest.drain(edu);
		ListView list = rows(((PullToRefreshListView) edu.findViewById(R.id.listview)).getRefreshableView(), 4);
		click(list, 0);
		Intent next = shadowOf(edu).getNextStartedActivity();
		assertEquals(FindEducationDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2302", next.getStringExtra("id"));

		final Activity detail = Robolectric.buildActivity(FindEducationDetailActivity.class, next).setup().get();
		AppSession.waitUntil("the institution", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "童心美术工作室".equals(((TextView) detail.findViewById(R.id.edu_name)).getText().toString());
			}
		});
		detail.findViewById(R.id.edu_praise).performClick();
		waitForToast(detail.getString(R.string.edu_praised));
	}

	@Test
	public void aParentBrowsesLocalEvents() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FindActivityActivity events = Robolectric.buildActivity(FindActivityActivity.class).setup().get();
		ShopActivityTest.drain(events);
		final ListView list = ((PullToRefreshListView) events.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the events", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0;
			}
		});
		click(list, 0);
		Intent detail = shadowOf(events).getNextStartedActivity();
		assertEquals(FindActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("id").matches("86[1-3]"));
	}

	@Test
	public void aParentSeesTheStepRanking() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FindSportActivity sport = Robolectric.buildActivity(FindSportActivity.class).setup().get();
		ListView list = rows((ListView) sport.findViewById(R.id.listview), 3);
		@SuppressWarnings("unchecked")
		Map<String, String> first = (Map<String, String>) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("1", first.get("id"));
		assertEquals("10210", first.get("steps"));
	}

	private static ListView rows(final ListView list, final int n) throws Exception {
		AppSession.waitUntil("the rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
			}
		});
		return list;
	}

	private static void click(ListView list, int row) {
		int p = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
	}

	private static void waitForToast(final String text) throws Exception {
		AppSession.waitUntil(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}

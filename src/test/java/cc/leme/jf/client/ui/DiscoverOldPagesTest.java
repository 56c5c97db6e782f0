package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.AreaPicker;
import com.norneren.client.ListRows;
import com.norneren.client.R;
import com.norneren.client.ui.AppDetailActivity;
import com.norneren.client.ui.CityActivity;
import com.norneren.client.ui.ProvinceActivity;
import com.norneren.client.ui.TypeGridActivity;

/** The old "find" pages: recommended apps, training institutions, local events and the step ranking. */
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
	public void aParentPicksATypeAndACityOfTrainingAndTheReopenedPageKeepsThem() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FindEducationActivity edu = Robolectric.buildActivity(FindEducationActivity.class).setup().get();
		shows(edu, R.id.tv_title, "童心美术工作室", "南山小书虫英语培训中心", "海淀思维数学", "飞鱼少儿游泳馆");
		pickType(edu, "学科辅导");
		assertEquals("学科辅导", text(edu, R.id.type));
		shows(edu, R.id.tv_title, "南山小书虫英语培训中心", "海淀思维数学");
		pickCity(edu);
		shows(edu, R.id.tv_title, "南山小书虫英语培训中心");
		edu = Robolectric.buildActivity(FindEducationActivity.class).setup().get();
		assertEquals("深圳市", text(edu, R.id.city));
		assertEquals("学科辅导", text(edu, R.id.type));
		shows(edu, R.id.tv_title, "南山小书虫英语培训中心");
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
	public void aParentPicksATypeAndACityOfLocalEventsAndTheReopenedPageKeepsThem() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FindActivityActivity events = Robolectric.buildActivity(FindActivityActivity.class).setup().get();
		ListRows.atLeast(((PullToRefreshListView) events.findViewById(R.id.listview)).getRefreshableView(), 3);
		pickType(events, "科普讲座");
		assertEquals("科普讲座", text(events, R.id.tv_typename));
		shows(events, R.id.tv_name, "少儿天文科普讲座");
		pickCity(events);
		shows(events, R.id.tv_name, "少儿天文科普讲座");
		events = Robolectric.buildActivity(FindActivityActivity.class).setup().get();
		assertEquals("深圳市", text(events, R.id.city));
		assertEquals("科普讲座", text(events, R.id.tv_typename));
		shows(events, R.id.tv_name, "少儿天文科普讲座");
	}

	@Test
	public void allTypesBringsBackEveryLocalEvent() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FindActivityActivity events = Robolectric.buildActivity(FindActivityActivity.class).setup().get();
		// the first load is in before a type is picked, so its late reply can't replace the type's
		ListRows.atLeast(((PullToRefreshListView) events.findViewById(R.id.listview)).getRefreshableView(), 3);
		pickType(events, "科普讲座");
		shows(events, R.id.tv_name, "少儿天文科普讲座");
		pickType(events, null);
		assertEquals("全部活动", text(events, R.id.tv_typename));
		ListRows.atLeast(((PullToRefreshListView) events.findViewById(R.id.listview)).getRefreshableView(), 3);
	}

	@Test
	public void aReusedEventRowShowsOnlyItsOwnSignUps() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FindActivityActivity events = Robolectric.buildActivity(FindActivityActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) events.findViewById(R.id.listview)).getRefreshableView();
		ListAdapter rows = ListRows.atLeast(list, 3);
		int signed = -1;
		int none = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			boolean zero = "0".equals(((Map<?, ?>) rows.getItem(i)).get("actionlognum"));
			signed = zero ? signed : i;
			none = zero ? i : none;
		}
		View row = rows.getView(signed, null, list);
		assertTrue(((TextView) row.findViewById(R.id.tv_actionlognum)).getText().toString().endsWith("人报名 "));
		assertEquals("", ((TextView) rows.getView(none, row, list).findViewById(R.id.tv_actionlognum)).getText().toString());
	}

	@Test
	public void aProvinceWithoutACityLeavesTheTrainingListUsable() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FindEducationActivity edu = Robolectric.buildActivity(FindEducationActivity.class).setup().get();
		ListView list = rows(((PullToRefreshListView) edu.findViewById(R.id.listview)).getRefreshableView(), 4);
		edu.findViewById(R.id.tvcity).performClick();
		AreaPicker.pick(edu, ProvinceActivity.class, "广东省");
		// the city picker is left with back
		shadowOf(edu).receiveResult(shadowOf(edu).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// the rows the list holds are the ones its adapter has, so no tap reaches a row that is gone
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void aParentSeesTheStepRanking() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FindSportActivity sport = Robolectric.buildActivity(FindSportActivity.class).setup().get();
		ListView list = rows((ListView) sport.findViewById(R.id.listview), 3);
		@SuppressWarnings("unchecked")
		Map<String, String> first = (Map<String, String>) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("1", first.get("id"));
		// the day's best of the data file, or more where a band test has sent steps before
		assertTrue(Integer.parseInt(first.get("steps")) >= 10210);
		for (int i = 1; i < 3; i++) {
			@SuppressWarnings("unchecked")
			Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
			assertEquals(String.valueOf(i + 1), row.get("id"));
			@SuppressWarnings("unchecked")
			Map<String, String> above = (Map<String, String>) list.getAdapter().getItem(list.getHeaderViewsCount() + i - 1);
			assertTrue(Integer.parseInt(row.get("steps")) <= Integer.parseInt(above.get("steps")));
		}
	}

	/** Taps the page's type view until the page has its types, then the type in the type grid it opens. */
	private static void pickType(final Activity page, String type) throws Exception {
		final View tap = page.findViewById(R.id.tv_type);
		assertTrue(tap.isShown());
		ShopActivityTest.drain(page);
		AppSession.waitUntil("the types", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				tap.performClick();
				// the newest start, which is the login's until the types are in
				ShadowActivity.IntentForResult next = shadowOf(page).peekNextStartedActivityForResult();
				return next != null && TypeGridActivity.class.getName().equals(next.intent.getComponent().getClassName());
			}
		});
		Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(TypeGridActivity.class.getName(), open.getComponent().getClassName());
		TypeGridActivity grid = Robolectric.buildActivity(TypeGridActivity.class, open).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.gridView);
		if (type == null) {
			grid.findViewById(R.id.tv_all).performClick();
		}
		for (int i = 0; type != null && i < cells.getCount(); i++) {
			if (type.equals(ListRows.text(cells, i, R.id.tv_type))) {
				assertTrue(cells.isShown());
				shadowOf(cells).performItemClick(i);
			}
		}
		assertTrue(grid.isFinishing());
		shadowOf(page).receiveResult(open, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
	}

	private static void pickCity(Activity page) throws Exception {
		assertTrue(page.findViewById(R.id.tvcity).isShown());
		page.findViewById(R.id.tvcity).performClick();
		AreaPicker.pick(page, ProvinceActivity.class, "广东省");
		AreaPicker.pick(page, CityActivity.class, "深圳市");
		assertEquals("深圳市", text(page, R.id.city));
	}

	/** Waits until the page's list shows just these rows, each by its view with the id. */
	static void shows(Activity page, final int id, final String... rows) throws Exception {
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil(Arrays.toString(rows), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<String> shown = new ArrayList<String>();
				for (int i = 0; list.isShown() && ListRows.of(list) != null && i < ListRows.of(list).getCount(); i++) {
					shown.add(ListRows.text(list, i, id));
				}
				return shown.equals(Arrays.asList(rows));
			}
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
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

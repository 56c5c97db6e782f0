package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.AreaPicker;
import com.norneren.client.ListRows;
import com.norneren.client.R;
import com.norneren.client.home.activity.NewDiscoveryActivity;
import com.norneren.client.ui.CityActivity;
import com.norneren.client.ui.ProvinceActivity;

/**
 * The old pages of event types (the old discovery page's 本地活动 opens it) and of training types
 * (no path in the tree opens it): the types with their detail types, the city a parent picks for
 * them, and the list of that detail type and city a detail opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FindGroupsTest {

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(AppSession.app(), screen)).setup().get();
	}

	/** The texts of the list's rows, groups and their details, once it shows them. */
	private static List<String> rows(Activity a) throws Exception {
		final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listview);
		AppSession.waitUntil("the types", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.isShown() && list.getChildCount() > 0;
			}
		});
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < ListRows.of(list).getCount(); i++) {
			shown.add(ListRows.text(list, i, R.id.chats_view_name));
		}
		return shown;
	}

	/** The old discovery page and the local events page its 本地活动 tile opens. */
	private static FindLocalActivityGroupActivity fromDiscovery() {
		NewDiscoveryActivity page = Robolectric.buildActivity(NewDiscoveryActivity.class).setup().get();
		while (shadowOf(page).getNextStartedActivity() != null) {
			// only what the tap starts counts
		}
		assertTrue(page.findViewById(R.id.local_activity_rela).isShown());
		page.findViewById(R.id.local_activity_rela).performClick();
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(FindLocalActivityGroupActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(FindLocalActivityGroupActivity.class, open).setup().get();
	}

	/** Taps the shown row of the detail type and answers the list page it opens, built from its intent. */
	private static <T extends Activity> T tap(Activity types, List<String> shown, String row, Class<T> screen) {
		ExpandableListView list = (ExpandableListView) types.findViewById(R.id.listview);
		while (shadowOf(types).getNextStartedActivity() != null) {
			// only what the tap starts counts
		}
		View detail = list.getChildAt(shown.indexOf(row) - list.getFirstVisiblePosition());
		assertTrue(detail.isShown());
		detail.performClick();
		Intent open = shadowOf(types).getNextStartedActivity();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(screen, open).setup().get();
	}

	private static void pickCity(Activity a) throws Exception {
		assertTrue(a.findViewById(R.id.tvcity).isShown());
		a.findViewById(R.id.tvcity).performClick();
		AreaPicker.pick(a, ProvinceActivity.class, "广东省");
		AreaPicker.pick(a, CityActivity.class, "深圳市");
		assertEquals("深圳市", ((TextView) a.findViewById(R.id.tvcity)).getText().toString());
	}

	@Test
	public void theEventTypesShowThoseWithoutDetailsAndADetailOpensItsEventsInTheCityPickedBefore() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FindLocalActivityGroupActivity types = fromDiscovery();
		List<String> shown = rows(types);
		assertEquals("[亲子活动, 户外徒步, 亲子手工, 科普讲座, 自然科学, 体育比赛, 亲子, 自由活动, 户外, 文艺, 聚会, 竞赛]", shown.toString());
		pickCity(types);
		types = fromDiscovery();
		assertEquals("深圳市", ((TextView) types.findViewById(R.id.tvcity)).getText().toString());
		assertEquals(shown, rows(types));
		FindActivityActivity events = tap(types, shown, "自然科学", FindActivityActivity.class);
		assertEquals("自然科学", ((TextView) events.findViewById(R.id.tv_typename)).getText().toString());
		assertEquals("深圳市", ((TextView) events.findViewById(R.id.city)).getText().toString());
		DiscoverOldPagesTest.shows(events, R.id.tv_name, "少儿天文科普讲座");
	}

	@Test
	public void theTrainingTypesKeepThePickedCityAndADetailOpensItsCoursesThere() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FindEduGoupActivity types = open(FindEduGoupActivity.class);
		assertEquals("[学科辅导, 英语, 数学, 艺术培养, 美术, 钢琴, 体育运动, 游泳]", rows(types).toString());
		pickCity(types);
		types = open(FindEduGoupActivity.class);
		assertEquals("深圳市", ((TextView) types.findViewById(R.id.tvcity)).getText().toString());
		FindEducationActivity courses = tap(types, rows(types), "英语", FindEducationActivity.class);
		assertEquals("英语", ((TextView) courses.findViewById(R.id.type)).getText().toString());
		DiscoverOldPagesTest.shows(courses, R.id.tv_title, "南山小书虫英语培训中心");
	}
}

package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;

/** The school's pages a parent reads: grades, teachers' comments, timetable and menu. */
@RunWith(RobolectricTestRunner.class)
public class SchoolPagesTest {

	@Before
	public void logIn() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	/** Chooses Monday's tab until the screen has its data and shows the text in the view. */
	private static void monday(final Activity a, final int view, final String text) throws Exception {
		final RadioGroup days = (RadioGroup) a.findViewById(R.id.menu_bar);
		AppSession.waitUntil("Monday's " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				days.check(R.id.second_page);
				days.check(R.id.first_page);
				return ((TextView) a.findViewById(view)).getText().toString().trim().equals(text);
			}
		});
	}

	@Test
	public void aParentChecksTheChildsGrades() throws Exception {
		ListView list = list(Robolectric.buildActivity(FindGradeActivity.class).setup().get());
		assertEquals(3, ListRows.atLeast(list, 3).getCount());
		assertEquals("语文", ListRows.text(list, 0, R.id.tv_course));
		assertEquals("92.5分", ListRows.text(list, 0, R.id.tv_score));
	}

	@Test
	public void aParentReadsTheTeachersComments() throws Exception {
		ListView list = list(Robolectric.buildActivity(TeacherFeedActivity.class).setup().get());
		assertEquals(2, ListRows.atLeast(list, 2).getCount());
		assertEquals("本周上课积极发言，作业书写工整，继续加油！", ListRows.text(list, 0, R.id.tv_score));
	}

	@Test
	public void aParentViewsTheClassTimetable() throws Exception {
		SyllabusActivity timetable = Robolectric.buildActivity(SyllabusActivity.class).setup().get();
		monday(timetable, R.id.classOne, "语文");
		assertEquals("数学", ((TextView) timetable.findViewById(R.id.classTwo)).getText().toString());
		assertEquals("课外活动", ((TextView) timetable.findViewById(R.id.classEight)).getText().toString());
	}

	@Test
	public void aParentReadsTheSchoolMenu() throws Exception {
		SchoolDinnerActivity menu = Robolectric.buildActivity(SchoolDinnerActivity.class).setup().get();
		monday(menu, R.id.tv_breakfast, "牛奶 全麦面包 鸡蛋");
		assertEquals("番茄炒蛋 红烧鸡腿 米饭", ((TextView) menu.findViewById(R.id.tv_lunch)).getText().toString().trim());
	}
}

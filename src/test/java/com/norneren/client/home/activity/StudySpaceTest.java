package com.norneren.client.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class StudySpaceTest {

	@Test
	public void aParentOpensAStudyCategoryAndItsLessons() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		Intent intent = new Intent().putExtra("searchType", LearningGeniusActivity.HOME_STUDY);
		LearningGeniusActivity menu = Robolectric.buildActivity(LearningGeniusActivity.class, intent).setup().get();
		ListView categories = rows(menu, R.id.learning_genius_listview, 2);
		click(categories, 2);
		Intent lessons = shadowOf(menu).getNextStartedActivity();
		assertEquals(StudySpaceThreeLevelActivity.class.getName(), lessons.getComponent().getClassName());
		assertEquals("3001", lessons.getStringExtra("searchTypeId"));
		click(categories, 3);
		assertEquals(StudySpacePlayVideo.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		StudySpaceThreeLevelActivity three = Robolectric.buildActivity(StudySpaceThreeLevelActivity.class, lessons).setup().get();
		ListView items = rows(three, R.id.study_space_three_listview, 2);
		click(items, 3);
		Intent details = shadowOf(three).getNextStartedActivity();
		assertEquals(StudySpaceDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("春晓", StudySpaceThreeLevelActivity.data.get(details.getIntExtra("index", -1)).title);
	}

	@Test
	public void aVideoWithoutAnAddressIsNotPlayed() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		Intent video = new Intent().putExtra("videoUrl", "").putExtra("currentId", "3103");
		PlayVideoFullScreenActivity a = Robolectric.buildActivity(PlayVideoFullScreenActivity.class, video).setup().get();
		assertEquals("视频地址为空  不能进行播放", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	/** Waits until the pull-to-refresh list shows n rows below its two headers. */
	static ListView rows(android.app.Activity a, int id, final int n) throws Exception {
		final ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		AppSession.waitUntil("the rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
			}
		});
		return list;
	}

	static void click(ListView list, int position) {
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}
}

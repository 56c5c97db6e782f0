package com.norneren.client.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.GrowupLogNewActivity;

/**
 * The child's diary: publishing from the list's add button, the list that shows it afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthDairyActivityTest {

	/** A seeded parent whose records only these tests publish, so no other test's lists or points change. */
	public static final String PARENT = "13500135000";
	public static final String PASSWORD = "123456";

	/** The diary list's screen, loaded; the rows follow the list's two header rows. */
	public static GrowthDairyActivity openDiary() throws Exception {
		final GrowthDairyActivity diary = Robolectric.buildActivity(GrowthDairyActivity.class).setup().get();
		AppSession.waitUntil("the diary list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return diary.findViewById(R.id.ly_loading).getVisibility() != android.view.View.VISIBLE;
			}
		});
		return diary;
	}

	/** The texts of the list's rows, as the rows show them. */
	static String rows(GrowthDairyActivity diary) {
		ListView list = ((PullToRefreshListView) diary.findViewById(R.id.dairy_listview)).getRefreshableView();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView content = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.show_content_tv);
			b.append(content == null ? "" : content.getText()).append('|');
		}
		return b.toString();
	}

	/** Publishes a text from the diary list's add button; answers the publishing screen. */
	static GrowupLogNewActivity publish(GrowthDairyActivity diary, String text) throws Exception {
		diary.findViewById(R.id.add_tv).performClick();
		Intent next = shadowOf(diary).getNextStartedActivity();
		assertEquals(GrowupLogNewActivity.class.getName(), next.getComponent().getClassName());
		final GrowupLogNewActivity log = Robolectric.buildActivity(GrowupLogNewActivity.class, next).setup().get();
		((EditText) log.findViewById(R.id.et_content)).setText(text);
		log.findViewById(R.id.activity_selectimg_send).performClick();
		AppSession.waitUntil("the publishing", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return log.isFinishing();
			}
		});
		return log;
	}

	/** Publishes a text from the list and waits until the reloaded list shows it first. */
	static void publishInList(final GrowthDairyActivity diary, final String text) throws Exception {
		GrowupLogNewActivity log = publish(diary, text);
		shadowOf(diary).receiveResult(shadowOf(diary).getNextStartedActivityForResult().intent, 17,
				shadowOf(log).getResultIntent());
		AppSession.waitUntil("the new row", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(diary).startsWith("||" + text + "|");
			}
		});
	}

	/** Publishes a diary text and opens its row from the reloaded list; the detail screen's intent. */
	public static Intent publishAndOpen(final String text) throws Exception {
		GrowthDairyActivity diary = openDiary();
		publishInList(diary, text);
		ListView list = ((PullToRefreshListView) diary.findViewById(R.id.dairy_listview)).getRefreshableView();
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		return shadowOf(diary).getNextStartedActivity();
	}

	@Test
	public void aParentPublishesADiaryAndItShowsInTheList() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		GrowthDairyActivity diary = openDiary();
		GrowupLogNewActivity log = publish(diary, "第一次自己系鞋带");
		assertEquals(log.getString(R.string.published_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals(17, shadowOf(log).getResultCode());
		assertEquals("2", shadowOf(log).getResultIntent().getStringExtra("integralnum"));
		assertTrue(rows(openDiary()).startsWith("||第一次自己系鞋带|"));
	}

	@Test
	public void aParentDeletesADiaryAndItLeavesTheList() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		final GrowthDairyActivity diary = openDiary();
		publishInList(diary, "这条日记要删掉");
		ListView list = ((PullToRefreshListView) diary.findViewById(R.id.dairy_listview)).getRefreshableView();
		list.getAdapter().getView(2, null, list).findViewById(R.id.delete_linear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
		AppSession.waitUntil("the row to go", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !rows(diary).contains("这条日记要删掉");
			}
		});
		assertEquals(diary.getString(R.string.Delete_success), ShadowToast.getTextOfLatestToast());
		assertFalse(rows(openDiary()).contains("这条日记要删掉"));
	}

	/** The praise count the first row shows. */
	private static String firstPraises(GrowthDairyActivity diary) {
		ListView list = ((PullToRefreshListView) diary.findViewById(R.id.dairy_listview)).getRefreshableView();
		return ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.show_praise_tv)).getText().toString();
	}

	@Test
	public void aPraiseGivenInTheListIsKeptAndCanBeWithdrawn() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		GrowthDairyActivity diary = openDiary();
		publishInList(diary, "给这条点个赞");
		String unpraised = firstPraises(diary);
		ListView list = ((PullToRefreshListView) diary.findViewById(R.id.dairy_listview)).getRefreshableView();
		list.getAdapter().getView(2, null, list).findViewById(R.id.praise_linear).performClick();
		GrowthDiaryDetailActivityTest.waitForToast(diary.getString(R.string.suc_praise));
		assertEquals("1", firstPraises(openDiary()));
		Thread.sleep(1100);
		list.getAdapter().getView(2, null, list).findViewById(R.id.praise_linear).performClick();
		GrowthDiaryDetailActivityTest.waitForToast(diary.getString(R.string.cancel_points_like_success));
		assertEquals(unpraised, firstPraises(openDiary()));
	}

	@Test
	public void aChildWithoutDiaryShowsTheEmptyList() throws Exception {
		AppSession.login("13700137000", "111111");
		GrowthDairyActivity diary = openDiary();
		assertEquals(android.view.View.VISIBLE, diary.findViewById(R.id.empty_list_item).getVisibility());
		assertEquals(android.view.View.GONE, diary.findViewById(R.id.dairy_listview).getVisibility());
	}
}

package com.norneren.client.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;

/**
 * One growth record: its comments, the praise (once per user), the report.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthDiaryDetailActivityTest {

	/** The detail screen of the intent, its comments loaded. */
	static GrowthDiaryDetailActivity open(Intent intent) throws Exception {
		final GrowthDiaryDetailActivity detail = Robolectric.buildActivity(GrowthDiaryDetailActivity.class, intent).setup()
				.get();
		AppSession.waitUntil("the comments", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.findViewById(R.id.ly_loading).getVisibility() != android.view.View.VISIBLE;
			}
		});
		return detail;
	}

	/** The texts of the post and its comments, as the list shows them. */
	static String texts(GrowthDiaryDetailActivity detail) {
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.listview)).getRefreshableView();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView content = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.content_tv);
			b.append(content == null ? "" : content.getText()).append('|');
		}
		return b.toString();
	}

	static void waitForToast(final String text) throws Exception {
		AppSession.waitUntil(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void aParentCommentsOnADiaryAndTheCommentShowsUnderIt() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		Intent intent = GrowthDairyActivityTest.publishAndOpen("今天学会了骑车");
		GrowthDiaryDetailActivity detail = open(intent);
		((EditText) detail.findViewById(R.id.input_edittext)).setText("真棒，继续加油");
		detail.findViewById(R.id.chat_send).performClick();
		waitForToast(detail.getString(R.string.comment_success));
		final GrowthDiaryDetailActivity again = open(intent);
		AppSession.waitUntil("the comment under the post", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(again).contains("今天学会了骑车|真棒，继续加油|");
			}
		});
	}

	@Test
	public void aParentPraisesADiaryOnlyOnce() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		Intent intent = GrowthDairyActivityTest.publishAndOpen("今天画了一只猫");
		GrowthDiaryDetailActivity detail = open(intent);
		detail.findViewById(R.id.praise_linear).performClick();
		waitForToast(detail.getString(R.string.suc_praise));
		assertEquals("1", ((TextView) detail.findViewById(R.id.praisecount_tv)).getText().toString());
		ShadowToast.reset();
		// a screen opened before the praise still offers it: the backend refuses the second one
		GrowthDiaryDetailActivity stale = open(intent);
		String before = ((TextView) stale.findViewById(R.id.praisecount_tv)).getText().toString();
		stale.findViewById(R.id.praise_linear).performClick();
		waitForToast(stale.getString(R.string.fail_praise));
		assertEquals(before, ((TextView) stale.findViewById(R.id.praisecount_tv)).getText().toString());
	}

	@Test
	public void anEmptyCommentIsNotSent() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		Intent intent = GrowthDairyActivityTest.publishAndOpen("今天去了动物园");
		GrowthDiaryDetailActivity detail = open(intent);
		((EditText) detail.findViewById(R.id.input_edittext)).setText("  ");
		detail.findViewById(R.id.chat_send).performClick();
		assertEquals(detail.getString(R.string.content_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(texts(detail), texts(open(intent)));
	}

	@Test
	public void aParentReportsADiaryWithAReason() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		GrowthDiaryDetailActivity detail = open(GrowthDairyActivityTest.publishAndOpen("今天下雨了"));
		detail.findViewById(R.id.report_tv).performClick();
		Intent next = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
		final GrowthDairyReportActivity report = Robolectric.buildActivity(GrowthDairyReportActivity.class, next).setup()
				.get();
		report.findViewById(R.id.report_button_tv).performClick();
		assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
		ListView reasons = (ListView) report.findViewById(R.id.listview);
		reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
		Thread.sleep(1100);
		report.findViewById(R.id.report_button_tv).performClick();
		waitForToast("举报成功");
		assertTrue(report.isFinishing());
	}
}

package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.fragment.SchoolFragment;
import com.norneren.client.fragment.TeacherFragemnt;

@RunWith(RobolectricTestRunner.class)
public class FamousActivityTest {

	@Test
	public void aParentReadsAFamousTeachersArticleAndPraisesItOnce() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FamousActivity famous = Robolectric.buildActivity(FamousActivity.class).setup().get();
		while (shadowOf(famous).getNextStartedActivity() != null) {
		}
		View tab = null;
		for (Fragment f : famous.getSupportFragmentManager().getFragments()) {
			tab = f instanceof TeacherFragemnt ? f.getView() : tab;
		}
		AdapterView<?> teachers = rows(((PullToRefreshGridView) tab.findViewById(R.id.teacher_grid)).getRefreshableView(), 2);
		click(teachers, 1);
		Intent teacher = shadowOf(famous).getNextStartedActivity();
		assertEquals(TeacherDetailActivity.class.getName(), teacher.getComponent().getClassName());
		assertEquals("2901", teacher.getStringExtra("id"));

		TeacherDetailActivity detail = Robolectric.buildActivity(TeacherDetailActivity.class, teacher).setup().get();
		AdapterView<?> articles = rows(((PullToRefreshListView) detail.findViewById(R.id.listview)).getRefreshableView(), 1);
		click(articles, 0);
		Intent article = shadowOf(detail).getNextStartedActivity();
		assertEquals(TeacherCommonFragmentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("让孩子爱上写作文的三个方法", article.getStringExtra("title"));

		TeacherCommonFragmentActivity page = Robolectric.buildActivity(TeacherCommonFragmentActivity.class, article).setup().get();
		final TextView praise = (TextView) page.findViewById(R.id.tv_fragment_common_praise);
		assertEquals("1", praise.getText().toString());
		page.findViewById(R.id.layout_praise).performClick();
		AppSession.waitUntil("the praise", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "2".equals(praise.getText().toString());
			}
		});
		page.findViewById(R.id.layout_praise).performClick();
		assertEquals("已经顶过了！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aParentCommentsOnAFamousSchoolArticle() throws Exception {
		AppSession.login("13900139000", "654321");
		FamousActivity famous = Robolectric.buildActivity(FamousActivity.class).setup().get();
		while (shadowOf(famous).getNextStartedActivity() != null) {
		}
		famous.findViewById(R.id.famous_title_school).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = null;
		for (Fragment f : famous.getSupportFragmentManager().getFragments()) {
			tab = f instanceof SchoolFragment ? f.getView() : tab;
		}
		AdapterView<?> articles = rows(((PullToRefreshListView) tab.findViewById(R.id.listview)).getRefreshableView(), 2);
		click(articles, 0);
		Intent article = shadowOf(famous).getNextStartedActivity();
		assertEquals("育才二小科技节精彩回顾", article.getStringExtra("title"));

		TeacherCommonFragmentActivity page = Robolectric.buildActivity(TeacherCommonFragmentActivity.class, article).setup().get();
		page.findViewById(R.id.layout_reply).performClick();
		Intent comments = shadowOf(page).getNextStartedActivity();
		assertEquals(ReplyFragmentActivity.class.getName(), comments.getComponent().getClassName());
		ReplyFragmentActivity reply = Robolectric.buildActivity(ReplyFragmentActivity.class, comments).setup().get();
		((EditText) reply.findViewById(R.id.et_reply)).setText("孩子们的作品真棒");
		reply.findViewById(R.id.btn_reply_send).performClick();
		AdapterView<?> list = rows(((PullToRefreshListView) reply.findViewById(R.id.listview)).getRefreshableView(), 1);
		@SuppressWarnings("unchecked")
		Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(((ListView) list).getHeaderViewsCount());
		assertEquals("孩子们的作品真棒", row.get("content"));
		assertEquals("张伟", row.get("opername"));
	}

	private static AdapterView<?> rows(final AdapterView<?> list, final int n) throws Exception {
		AppSession.waitUntil("the rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - headers(list) == n;
			}
		});
		return list;
	}

	private static int headers(AdapterView<?> list) {
		return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0;
	}

	private static void click(AdapterView<?> list, int row) {
		int p = (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0) + row;
		list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
	}
}

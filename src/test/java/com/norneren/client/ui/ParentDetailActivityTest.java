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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;

import cc.leme.jf.client.ui.ParentdetailReplyActivity;

@RunWith(RobolectricTestRunner.class)
public class ParentDetailActivityTest {

	@Test
	public void aParentPraisesAndCollectsAParentingArticleOnce() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final ParentDetailActivity a = open();
		assertEquals("0", text(a, R.id.tv_praise));
		a.findViewById(R.id.iv_collect).performClick();
		waitForToast("收藏成功");
		a.findViewById(R.id.layout_praise).performClick();
		AppSession.waitUntil("the praise", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1".equals(text(a, R.id.tv_praise));
			}
		});
		a.findViewById(R.id.layout_praise).performClick();
		assertEquals("已经顶过了！", ShadowToast.getTextOfLatestToast());

		ParentDetailActivity again = open();
		assertEquals("1", text(again, R.id.tv_praise));
		again.findViewById(R.id.layout_praise).performClick();
		assertEquals("已经顶过了！", ShadowToast.getTextOfLatestToast());
		again.findViewById(R.id.iv_collect).performClick();
		waitForToast("已取消收藏");
	}

	@Test
	public void aParentCommentsOnAParentingArticle() throws Exception {
		AppSession.login("13900139000", "654321");
		ParentDetailActivity a = open();
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		a.findViewById(R.id.tv_feedback).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(ParentdetailReplyActivity.class.getName(), comments.getComponent().getClassName());
		final ParentdetailReplyActivity reply = Robolectric.buildActivity(ParentdetailReplyActivity.class, comments).setup().get();
		final ListView list = (ListView) reply.findViewById(R.id.listview);
		((EditText) reply.findViewById(R.id.chat_text)).setText("我家孩子也这样，学到了");
		reply.findViewById(R.id.chat_send).performClick();
		waitForToast(reply.getString(R.string.comment_success));
		AppSession.waitUntil("the comment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
			}
		});
		@SuppressWarnings("unchecked")
		Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("我家孩子也这样，学到了", row.get("content"));
		assertEquals("张伟", row.get("opername"));
	}

	/** Opens the article 2202 and waits for its counters. */
	private static ParentDetailActivity open() throws Exception {
		Intent article = new Intent().putExtra("id", "2202").putExtra("title", "孩子写作业拖拉，父母该怎么办")
				.putExtra("url", "http://www.service.example/parent/2202.html");
		final ParentDetailActivity a = Robolectric.buildActivity(ParentDetailActivity.class, article).setup().get();
		AppSession.waitUntil("the counters", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(a, R.id.tv_people).matches("\\d+");
			}
		});
		return a;
	}

	private static String text(ParentDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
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

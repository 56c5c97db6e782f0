package com.norneren.client.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import com.norneren.client.ListRows;
import com.norneren.client.R;
import com.norneren.client.home.bean.InformationDetailBean;
import com.norneren.client.home.bean.InformationReplyBean;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

	private static void toast(final String text) throws Exception {
		AppSession.waitUntil(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void aParentReadsAnArticlePraisesAndCommentsOnIt() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		InformationActivity articles = Robolectric.buildActivity(InformationActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) articles.findViewById(R.id.listview)).getRefreshableView();
		assertEquals("夏季儿童饮食注意事项", ((InformationDetailBean) ListRows.atLeast(list, 2).getItem(0)).getTitle());
		int at = list.getHeaderViewsCount();
		list.performItemClick(null, at, 0);
		Intent open = shadowOf(articles).getNextStartedActivity();

		final InformationDetailActivity detail = Robolectric.buildActivity(InformationDetailActivity.class, open).setup().get();
		detail.findViewById(R.id.ly_praise_count).performClick();
		toast(detail.getString(R.string.suc_praise));
		assertEquals("2", ((TextView) detail.findViewById(R.id.tv_praise_count)).getText().toString());
		detail.findViewById(R.id.ly_praise_count).performClick();
		assertEquals(detail.getString(R.string.cannot_repeat_point_praise), ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.tv_reply_send).performClick();
		assertEquals(detail.getString(R.string.content_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.input_edittext)).setText("很有用，谢谢分享");
		detail.findViewById(R.id.tv_reply_send).performClick();
		final ListView replies = ((PullToRefreshListView) detail.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the comment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				InformationReplyBean first = (InformationReplyBean) ListRows.of(replies).getItem(0);
				return first != null && "很有用，谢谢分享".equals(first.getContent());
			}
		});

		detail.findViewById(R.id.back).performClick();
		InformationDetailBean back = shadowOf(detail).getResultIntent().getParcelableExtra("bean");
		assertEquals("1", back.getCommentCount());
		assertEquals("1", back.getPraisestate());

		InformationActivity again = Robolectric.buildActivity(InformationActivity.class).setup().get();
		ListView list2 = ((PullToRefreshListView) again.findViewById(R.id.listview)).getRefreshableView();
		InformationDetailBean stored = (InformationDetailBean) ListRows.atLeast(list2, 2).getItem(0);
		assertEquals("1", stored.getPraisestate());
		assertEquals("2", stored.getPraiseCount());
	}
}

package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.FeedbackActivity;

@RunWith(RobolectricTestRunner.class)
public class AdviceActivityTest {

	@Test
	public void aParentSendsFeedbackAndFollowsItUpWithAReply() throws Exception {
		AppSession.login("13900139000", "654321");
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望增加作业提醒");
		feedback.findViewById(R.id.save).performClick();
		AppSession.waitUntil("the feedback sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		assertEquals(1, shadowOf(feedback).getResultCode());

		AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		ShopActivityTest.drain(advice);
		ListView list = rows(advice, R.id.listview, 1);
		assertEquals("希望增加作业提醒", row(list, 0).get("content"));
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, list.getAdapter().getItemId(first));
		Intent thread = shadowOf(advice).getNextStartedActivity();
		assertEquals(AdviceReplyActivity.class.getName(), thread.getComponent().getClassName());

		AdviceReplyActivity reply = Robolectric.buildActivity(AdviceReplyActivity.class, thread).setup().get();
		((EditText) reply.findViewById(R.id.et_reply)).setText("每天晚上八点提醒就好");
		reply.findViewById(R.id.btn_reply_send).performClick();
		ListView replies = rows(reply, R.id.listview, 1);
		assertEquals("每天晚上八点提醒就好", row(replies, 0).get("content"));
		assertEquals(reply.getString(R.string.from_the_client), row(replies, 0).get("accesstype"));
	}

	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.save).performClick();
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content);
		assertEquals(feedback.getString(R.string.please_enter_your_valuable_comments_and_suggestions), content.getText().toString());
		assertFalse(feedback.isFinishing());
	}

	/** Waits until the pull-to-refresh list shows n rows. */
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

	@SuppressWarnings("unchecked")
	static HashMap<String, String> row(ListView list, int i) {
		return (HashMap<String, String>) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}
}

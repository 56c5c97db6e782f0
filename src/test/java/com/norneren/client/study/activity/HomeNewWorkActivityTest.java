package com.norneren.client.study.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cc.leme.jf.client.ui.HomeworkReplyActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class HomeNewWorkActivityTest {

	@Test
	public void aParentReadsTheClassHomeworkAndRepliesToIt() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		HomeNewWorkActivity works = Robolectric.buildActivity(HomeNewWorkActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) works.findViewById(R.id.listview)).getRefreshableView();
		ListAdapter rows = ListRows.atLeast(list, 2);
		assertEquals(2, rows.getCount());
		assertEquals("数学作业", ListRows.text(list, 0, R.id.show_title_tv));
		assertEquals("语文作业", ListRows.text(list, 1, R.id.show_title_tv));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent open = shadowOf(works).getNextStartedActivity();
		assertEquals(HomeworkReplyActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("722", open.getStringExtra("id"));

		HomeworkReplyActivity reply = Robolectric.buildActivity(HomeworkReplyActivity.class, open).setup().get();
		((EditText) reply.findViewById(R.id.input_edittext)).setText("已完成，已订正。");
		reply.findViewById(R.id.chat_send).performClick();
		ListAdapter replies = ListRows.atLeast((ListView) reply.findViewById(R.id.listview), 1);
		assertEquals("已完成，已订正。", ((Map<?, ?>) replies.getItem(0)).get("content"));
		reply.findViewById(R.id.back).performClick();
		assertEquals(2, shadowOf(reply).getResultCode());
	}
}

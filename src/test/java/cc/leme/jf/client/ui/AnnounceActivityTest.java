package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;
import com.norneren.client.home.bean.AnnounceReplyBean;
import com.norneren.client.home.bean.SchoolAnnounceBean;

@RunWith(RobolectricTestRunner.class)
public class AnnounceActivityTest {

	private static ListAdapter rows(android.app.Activity a, int min) throws Exception {
		return ListRows.atLeast(((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView(), min);
	}

	@Test
	public void aParentReadsTheSchoolNoticesAndRepliesToOne() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		AnnounceActivity notices = Robolectric.buildActivity(AnnounceActivity.class).setup().get();
		ListAdapter rows = rows(notices, 3);
		assertEquals("校园开放日", ((SchoolAnnounceBean) rows.getItem(0)).getTitle());
		assertEquals("三年级二班家长会通知", ((SchoolAnnounceBean) rows.getItem(1)).getTitle());
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.listview)).getRefreshableView();
		int at = list.getHeaderViewsCount() + 1;
		list.performItemClick(null, at, at);
		Intent open = shadowOf(notices).getNextStartedActivity();
		assertEquals(ReplyActivity.class.getName(), open.getComponent().getClassName());

		ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, open).setup().get();
		assertEquals("收到，准时参加。", ((AnnounceReplyBean) rows(reply, 1).getItem(0)).getContent());
		((EditText) reply.findViewById(R.id.input_edittext)).setText("好的，一定到。");
		reply.findViewById(R.id.chat_send).performClick();
		ListAdapter replies = rows(reply, 2);
		AnnounceReplyBean mine = (AnnounceReplyBean) replies.getItem(replies.getCount() - 1);
		assertEquals("好的，一定到。", mine.getContent());
		assertEquals(AppSession.app().getMy().getUserName(), mine.getUsername());
	}

	@Test
	public void aParentOfAnotherClassSeesOnlyTheSchoolWideNotices() throws Exception {
		AppSession.login("13700137000", "111111");
		ListAdapter rows = rows(Robolectric.buildActivity(AnnounceActivity.class).setup().get(), 1);
		assertEquals(2, rows.getCount());
		assertEquals("关于五一劳动节放假的通知", ((SchoolAnnounceBean) rows.getItem(1)).getTitle());
	}
}

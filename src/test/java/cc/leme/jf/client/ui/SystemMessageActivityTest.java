package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.more.bean.SystemMessageBean;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

	@Test
	public void aParentReadsTheirSystemMessagesNewestFirst() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) messages.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the messages", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
			}
		});
		SystemMessageBean newest = (SystemMessageBean) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("您的请假申请（5月9日）已批准。", newest.getContent());
	}
}

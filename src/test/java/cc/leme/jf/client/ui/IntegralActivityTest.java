package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class IntegralActivityTest {

	@Test
	public void aParentSeesThePointsAndTheirHistory() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		final String label = points.getString(R.string.usable_integral);
		final TextView total = (TextView) points.findViewById(R.id.tv_title);
		AppSession.waitUntil("the points", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return total.getText().toString().startsWith(label);
			}
		});
		assertTrue(Integer.parseInt(total.getText().toString().substring(label.length())) >= 120);
		points.findViewById(R.id.btn_detail).performClick();
		Intent next = shadowOf(points).getNextStartedActivity();
		assertEquals(IntegralDetailActivity.class.getName(), next.getComponent().getClassName());

		IntegralDetailActivity detail = Robolectric.buildActivity(IntegralDetailActivity.class, next).setup().get();
		final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the history", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 2;
			}
		});
		@SuppressWarnings("unchecked")
		HashMap<String, String> oldest = (HashMap<String, String>) list.getAdapter().getItem(list.getAdapter().getCount() - list.getFooterViewsCount() - 1);
		assertEquals("新用户注册奖励", oldest.get("content"));
		assertEquals("100", oldest.get("num"));
	}
}

package com.norneren.client.study.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;
import com.norneren.client.study.bean.ExpressionBean;

@RunWith(RobolectricTestRunner.class)
public class ExpressionActivityTest {

	@Test
	public void aParentSeesTheDailyPraiseAndWhichTeachersGaveIt() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		ExpressionActivity praise = Robolectric.buildActivity(ExpressionActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) praise.findViewById(R.id.listview)).getRefreshableView();
		final ListAdapter days = ListRows.atLeast(list, 2);
		assertEquals("2024-05-21", ((ExpressionBean) days.getItem(0)).operdate);
		assertEquals("今日获得表扬：3", ListRows.text(list, 1, R.id.tv_praises));

		int at = list.getHeaderViewsCount() + 1;
		list.performItemClick(null, at, at);
		AppSession.waitUntil("the day's teachers", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ExpressionBean) days.getItem(1)).items != null;
			}
		});
		assertEquals(2, ((ExpressionBean) days.getItem(1)).items.size());
		assertEquals("赵丽", ((ExpressionBean) days.getItem(1)).items.get(0).teachername);

		praise.findViewById(R.id.tv_right).performClick();
		assertEquals(ExpressionTotalActivity.class.getName(), shadowOf(praise).getNextStartedActivity().getComponent().getClassName());
	}
}

package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.ListView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

	@Test
	public void aParentCancelsTheChosenUnpaidOrder() throws Exception {
		AppSession.login("13700137000", "111111");
		String older = ShopActivityTest.submit(ShopActivityTest.product("校园学生卡", "168.00"), "1", "深圳市").getStringExtra("orderid");
		Thread.sleep(1000);
		String newer = ShopActivityTest.submit(ShopActivityTest.product("经典绘本套装（10册）", "89.00"), "1", "深圳市").getStringExtra("orderid");
		final MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		final ListView list = rows(a, 2);
		assertEquals(newer, row(list, 0).get("orderid"));
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.tv_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
		AppSession.waitUntil("the cancel", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.getString(R.string.this_order_has_been_cancelled).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(newer, row(list, 0).get("orderid"));
		HashMap<String, String> cancelled = orders("1").get(0);
		assertEquals(older, cancelled.get("orderid"));
		assertEquals(a.getString(R.string.str_cancel), cancelled.get("states"));
	}

	/** The orders MyOrderActivity lists under the filter (the tag of its radio button). */
	static List<HashMap<String, String>> orders(String filter) throws Exception {
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		rows(a, -1);
		if (!"0".equals(filter)) {
			((RadioGroup) a.findViewById(R.id.radioGroup)).findViewWithTag(filter).performClick();
		}
		ListView list = rows(a, -1);
		List<HashMap<String, String>> out = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			out.add(row(list, i));
		}
		return out;
	}

	/** Waits until the order list shows n rows (any number but none for -1). */
	private static ListView rows(final MyOrderActivity a, final int n) throws Exception {
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the orders", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int shown = list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
				return a.findViewById(R.id.ly_loading).getVisibility() != android.view.View.VISIBLE && (n < 0 ? shown > 0 : shown == n);
			}
		});
		return list;
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, String> row(ListView list, int i) {
		return (HashMap<String, String>) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}
}

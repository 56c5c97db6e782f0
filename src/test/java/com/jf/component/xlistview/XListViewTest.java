package com.jf.component.xlistview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private final StringBuilder calls = new StringBuilder();

	private XListView list() {
		XListView list = new XListView(RuntimeEnvironment.getApplication(), null);
		list.setPullLoadEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.append("refresh;");
			}

			@Override
			public void onLoadMore() {
				calls.append("more;");
			}
		});
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static void touch(XListView list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, 10, y, 0);
		list.onTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void aLongPullDownRefreshesOnceUntilStopped() {
		XListView list = list();
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 600);
		touch(list, MotionEvent.ACTION_UP, 600);
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 600);
		touch(list, MotionEvent.ACTION_UP, 600);
		assertEquals("refresh;", calls.toString());
		list.stopRefresh();
		// A short pull does not refresh.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_UP, 40);
		assertEquals("refresh;", calls.toString());
	}

	@Test
	public void theFooterLoadsTheNextPageOnceUntilStopped() {
		XListView list = list();
		// The footer follows the two rows and the header.
		assertEquals(4, list.getAdapter().getCount());
		android.view.View footer = list.getAdapter().getView(3, null, list);
		footer.performClick();
		footer.performClick();
		list.stopLoadMore();
		footer.performClick();
		assertEquals("more;more;", calls.toString());
	}
}

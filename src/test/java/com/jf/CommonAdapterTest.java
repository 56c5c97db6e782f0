package com.jf;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommonAdapterTest {

	/** A row as the screens' beans are: public fields named after the JSON keys. */
	public static class Row {
		public String name;
	}

	private final List<String> clicks = new ArrayList<String>();

	private CommonAdapter<Row> adapter() {
		return new CommonAdapter<Row>(RuntimeEnvironment.getApplication(), null, android.R.layout.simple_list_item_1) {
			@Override
			public void convert(ViewHolder helper, Row item) {
				helper.setText(android.R.id.text1, item.name);
				helper.setViewClickable(android.R.id.text1);
			}

			@Override
			public void onItemClick(int rId, Row data) {
				clicks.add(data.name);
			}
		};
	}

	private List<Integer> handle(CommonAdapter<Row> adapter, String json, int page) throws Exception {
		final List<Integer> messages = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		adapter.handleHttpResult(new JSONObject(json), page, Row.class, handler);
		ShadowLooper.idleMainLooper();
		return messages;
	}

	@Test
	public void pagesOfTheReplyFillTheListAndReportTheirState() throws Exception {
		CommonAdapter<Row> adapter = adapter();
		assertEquals(java.util.Arrays.asList(0x1000, 0x1003),
				handle(adapter, "{code:'0',body:[{name:'a'},{name:'b'}]}", 1));
		handle(adapter, "{code:'0',body:[{name:'c'}]}", 2);
		assertEquals(3, adapter.getCount());
		assertEquals("c", adapter.getItem(2).name);
		// An empty later page tells that all is loaded; page 1 again replaces the rows.
		assertEquals(java.util.Arrays.asList(0x1000, 0x1002, 0x1003), handle(adapter, "{code:'0'}", 3));
		handle(adapter, "{code:'0',body:[{name:'d'}]}", 1);
		assertEquals(1, adapter.getCount());
	}

	@Test
	public void aFailedFirstPageIsReportedAndKeepsTheRows() throws Exception {
		CommonAdapter<Row> adapter = adapter();
		handle(adapter, "{code:'0',body:[{name:'a'}]}", 1);
		assertEquals(java.util.Arrays.asList(0x1000, 0x1001), handle(adapter, "{code:'1001'}", 1));
		assertEquals(java.util.Arrays.asList(0x1000, 0x1001), handle(adapter, "{body:[]}", 1));
		assertEquals(java.util.Arrays.asList(0x1000), handle(adapter, "{code:'1001'}", 2));
		assertEquals(1, adapter.getCount());
	}

	@Test
	public void aClickOnARegisteredViewReachesTheTwoArgumentForm() throws Exception {
		CommonAdapter<Row> adapter = adapter();
		handle(adapter, "{code:'0',body:[{name:'a'},{name:'b'}]}", 1);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		View first = adapter.getView(0, null, parent);
		// A recycled row is bound to its new item.
		View second = adapter.getView(1, first, parent);
		assertEquals(first, second);
		second.findViewById(android.R.id.text1).performClick();
		assertEquals(java.util.Arrays.asList("b"), clicks);
	}
}

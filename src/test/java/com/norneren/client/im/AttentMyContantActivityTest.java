package com.norneren.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.home.bean.InfoBean;

/**
 * The phone's contacts matched against the app's users, and a friend request to one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class AttentMyContantActivityTest {

	/** The screen over the phone's contacts, as the chat screen passes them; answers once matched. */
	private static AttentMyContantActivity open() throws Exception {
		ArrayList<InfoBean> contacts = new ArrayList<InfoBean>();
		String[][] book = { { "王芳", "+86 138-0013-8000" }, { "张伟", "139 0013 9000" }, { "送水", "13312345678" } };
		for (String[] c : book) {
			InfoBean b = new InfoBean();
			b.name = c[0];
			b.phone = c[1];
			contacts.add(b);
		}
		Intent intent = new Intent(AppSession.app(), AttentMyContantActivity.class);
		intent.putExtra("contantList", contacts);
		final AttentMyContantActivity a = Robolectric.buildActivity(AttentMyContantActivity.class, intent).setup().get();
		AppSession.waitUntil("the matched contacts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(a).getAdapter() != null && list(a).getAdapter().getCount() > 2;
			}
		});
		return a;
	}

	private static ListView list(AttentMyContantActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.attent_listview)).getRefreshableView();
	}

	/** The row of a name. */
	private static View row(AttentMyContantActivity a, String name) {
		ListView list = list(a);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView n = (TextView) row.findViewById(R.id.item_tv_name);
			if (n != null && name.equals(n.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void aParentFindsContactsWhoUseTheAppAndAsksOneToBeAFriend() throws Exception {
		AppSession.login("13700137000", "111111");
		final AttentMyContantActivity a = open();
		assertTrue(row(a, "送水") == null);
		View zhang = row(a, "张伟");
		assertEquals(View.VISIBLE, zhang.findViewById(R.id.item_btn_add).getVisibility());
		zhang.findViewById(R.id.item_btn_add).performClick();
		AppSession.waitUntil("the request", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(a, "张伟").findViewById(R.id.item_tv_wait).getVisibility() == View.VISIBLE;
			}
		});
		View again = row(open(), "张伟");
		assertEquals(View.VISIBLE, again.findViewById(R.id.item_tv_wait).getVisibility());
		assertFalse(again.findViewById(R.id.item_btn_add).getVisibility() == View.VISIBLE);
	}
}

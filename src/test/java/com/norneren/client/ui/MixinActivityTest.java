package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.home.bean.MixinActivityBean;

/** Official events (cmd 41/1 with issys 1, 41/19 search): listed, opened, searched. */
@RunWith(RobolectricTestRunner.class)
public class MixinActivityTest {

	@Test
	public void aParentBrowsesOfficialEventsAndOpensOne() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final MixinActivity mixin = Robolectric.buildActivity(MixinActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) mixin.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the official events", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		StringBuilder names = new StringBuilder();
		int official = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof MixinActivityBean) {
				names.append(((MixinActivityBean) o).getName()).append(',');
				official = "861".equals(((MixinActivityBean) o).getId()) ? i : official;
			}
		}
		assertFalse(names.toString(), names.toString().contains("少儿天文科普讲座"));
		while (shadowOf(mixin).getNextStartedActivity() != null) {
			// started screens are kept app-wide: only what the tap starts counts
		}
		list.performItemClick(null, official, official);
		Intent detail = shadowOf(mixin).getNextStartedActivity();
		assertEquals("861", detail.getStringExtra("id"));
		assertEquals("周末亲子徒步：塘朗山", detail.getStringExtra("name"));
	}

	@Test
	public void aSearchWithoutResultsSaysSo() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		MixinActivity mixin = Robolectric.buildActivity(MixinActivity.class).setup().get();
		((EditText) mixin.findViewById(R.id.et_circle_search)).setText("恐龙化石");
		mixin.findViewById(R.id.btn_search).performClick();
		final String none = mixin.getString(R.string.sorry_nodata_target);
		AppSession.waitUntil("the empty search", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return none.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}

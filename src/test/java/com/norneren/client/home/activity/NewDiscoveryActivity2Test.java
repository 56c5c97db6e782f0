package com.norneren.client.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.home.bean.InformationDetailBean;

import cc.leme.jf.client.ui.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class NewDiscoveryActivity2Test {

	@Test
	public void aParentOpensDiscoveryAndSeesBannersAndNews() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final NewDiscoveryActivity2 a = open();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		InformationDetailBean first = (InformationDetailBean) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertTrue(first.getTitle().length() > 0);
		ViewPager banners = (ViewPager) a.findViewById(R.id.jazzy_pager);
		assertEquals(2 * 100, banners.getCurrentItem());
		banners.findViewWithTag(0).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.service.example/composition.jsp", web.getStringExtra("outsideurl"));
	}

	/** Opens the page and waits until its news are shown. */
	private static NewDiscoveryActivity2 open() throws Exception {
		NewDiscoveryActivity2 a = Robolectric.buildActivity(NewDiscoveryActivity2.class).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the news", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		return a;
	}
}

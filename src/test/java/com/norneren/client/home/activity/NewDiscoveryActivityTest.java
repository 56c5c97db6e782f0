package com.norneren.client.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.view.ViewPager;

import cc.leme.jf.client.ui.ShopActivity;

import com.norneren.client.AppSession;
import com.norneren.client.R;

/** The old discovery page, which no screen opens any more. */
@RunWith(RobolectricTestRunner.class)
public class NewDiscoveryActivityTest {

	@Test
	public void theOldDiscoveryPageShowsBannersAndOpensTheShop() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		NewDiscoveryActivity page = Robolectric.buildActivity(NewDiscoveryActivity.class).setup().get();
		while (shadowOf(page).getNextStartedActivity() != null) {
		}
		final ViewPager banners = (ViewPager) page.findViewById(R.id.jazzy_pager);
		AppSession.waitUntil("the banners", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return banners.getAdapter() != null;
			}
		});
		assertEquals(2 * 100, banners.getCurrentItem());
		page.findViewById(R.id.teaching_mall_rela).performClick();
		assertEquals(ShopActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}

package com.norneren.client.home.activity;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import cc.leme.jf.client.ui.IntegralActivity;

import com.norneren.client.AppSession;
import com.norneren.client.R;

/**
 * What the daily sign-in leaves behind: the points it earns, and the day's sign-in known to a
 * later login.
 */
@RunWith(RobolectricTestRunner.class)
public class DailySignInTest {

	private static final String PHONE = "13700137000";

	/** The points balance the points screen shows. */
	private static int points() throws Exception {
		final IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		final String label = points.getString(R.string.usable_integral);
		final TextView total = (TextView) points.findViewById(R.id.tv_title);
		AppSession.waitUntil("the points", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return total.getText().toString().startsWith(label);
			}
		});
		return Integer.parseInt(total.getText().toString().substring(label.length()));
	}

	@Test
	public void theSignInEarnsPointsAndALaterLoginKnowsIt() throws Exception {
		AppSession.login(PHONE, "111111");
		int before = points();
		final NewDiscoveryActivity2 discovery = Robolectric.buildActivity(NewDiscoveryActivity2.class).setup().get();
		discovery.findViewById(R.id.tv_sign).performClick();
		AppSession.waitUntil("the sign-in", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return discovery.getString(R.string.error_sign_success).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(before + 5, points());

		AppSession.login(PHONE, "111111");
		NewDiscoveryActivity2 again = Robolectric.buildActivity(NewDiscoveryActivity2.class).setup().get();
		assertEquals(again.getString(R.string.txt_sign_finished),
				((TextView) again.findViewById(R.id.tv_sign)).getText().toString());
	}
}

package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class RingActivityTest {

	@Test
	public void aParentChoosesTheCardsRingAndItStaysChosen() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		RingActivity ring = Robolectric.buildActivity(RingActivity.class).setup().get();
		final ListView list = waitForRings(ring);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		AppSession.waitUntil("the saved ring", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return checked(list.getAdapter().getView(2, null, list));
			}
		});

		RingActivity again = Robolectric.buildActivity(RingActivity.class).setup().get();
		ListView shown = waitForRings(again);
		View third = shown.getAdapter().getView(2, null, shown);
		assertEquals("欢乐颂", ((TextView) third.findViewById(R.id.ring_name)).getText().toString());
		assertEquals(true, checked(third));
		assertEquals(false, checked(shown.getAdapter().getView(0, null, shown)));
	}

	@Test
	public void aParentWithNoChildYetOpensAnEmptyRingScreen() throws Exception {
		AppSession.registerAndLogin("13400134010", "pass1234");
		RingActivity ring = Robolectric.buildActivity(RingActivity.class).setup().get();
		assertEquals(0, ((ListView) ring.findViewById(R.id.ring_listview)).getCount());
	}

	private static ListView waitForRings(final RingActivity ring) throws Exception {
		AppSession.waitUntil("the rings", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) ring.findViewById(R.id.ring_listview);
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return (ListView) ring.findViewById(R.id.ring_listview);
	}

	private static boolean checked(View row) {
		ImageView radio = (ImageView) row.findViewById(R.id.ring_radio);
		return radio.getDrawable() != null && shadowOf(radio.getDrawable()).getCreatedFromResId() == R.drawable.ic_radio_checked;
	}
}

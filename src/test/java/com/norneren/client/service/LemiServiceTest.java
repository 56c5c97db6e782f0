package com.norneren.client.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cc.leme.jf.client.ui.LeMeClientActivity;

import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.BindLocDvicesActivity;
import com.norneren.client.ui.DeputyActivity;
import com.norneren.client.ui.NewLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LemiServiceTest {

	/** The home starts the service; the children refresh that a card binding queues on it runs. */
	@Test
	public void theHomeStartsTheQueueThatRefreshesTheChildrenAfterACardIsBound() throws Exception {
		// a fresh process: nothing queued yet
		LemiService.allTask.clear();
		NewLoginActivity login = AppSession.login("13600136000", "222222");
		LeMeClientActivity home = Robolectric.buildActivity(LeMeClientActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		Intent start = shadowOf(home).getNextStartedService();
		assertEquals(LemiService.class.getName(), start.getComponent().getClassName());
		ServiceController<LemiService> service = Robolectric.buildService(LemiService.class, start).create();
		try {
			final List<ChildBean> before = AppSession.app().getChildren();
			BindLocDvicesActivity choose = Robolectric.buildActivity(BindLocDvicesActivity.class).setup().get();
			choose.findViewById(R.id.tv_bind_two).performClick();
			DeputyActivity deputy = Robolectric.buildActivity(DeputyActivity.class,
					shadowOf(choose).getNextStartedActivity()).setup().get();
			((EditText) deputy.findViewById(R.id.deputy_number)).setText("14712345604");
			((EditText) deputy.findViewById(R.id.imei)).setText("861234567890504");
			deputy.findViewById(R.id.deputy_add).performClick();
			AppSession.waitUntil("the refreshed children", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return AppSession.app().getChildren() != before;
				}
			});
			assertEquals("861234567890504", AppSession.app().getChildren().get(0).getImei());
		} finally {
			service.destroy();
			// answers to what the service sent may still be on their way: let them land here, not
			// in the next test's session
			for (int i = 0; i < 100; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		}
	}
}

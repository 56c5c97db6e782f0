package com.norneren.client.service;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import android.content.Intent;

import cc.leme.jf.client.ui.LeMeClientActivity;

import com.norneren.client.AppSession;
import com.norneren.client.ui.NewLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class HealthServiceTest {

	/** The home hands the upload of the band's values to the service it starts, which runs it. */
	@Test
	public void theHomeStartsTheServiceThatUploadsTheBandsValues() throws Exception {
		// a fresh process: nothing queued yet
		HealthService.allTask.clear();
		NewLoginActivity login = AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		// what MyHealthActivity kept of the last sync of the band
		AppSession.app().setSharedPreferencesValues("HEALTH_STEP", "4321");
		LeMeClientActivity home = Robolectric.buildActivity(LeMeClientActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		Intent start = shadowOf(home).getNextStartedService();
		while (!HealthService.class.getName().equals(start.getComponent().getClassName())) {
			start = shadowOf(home).getNextStartedService();
		}
		ServiceController<HealthService> service = Robolectric.buildService(HealthService.class, start).create();
		try {
			AppSession.waitUntil("the upload of the band's values", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "4321".equals(AppSession.app().getSharedPreferencesValues("HEALTH_STEP_LAST", ""));
				}
			});
		} finally {
			service.destroy();
		}
	}
}

package com.norneren.client.service.handle;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListAdapter;
import android.widget.ListView;

import cc.leme.jf.client.ui.FindSportActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.LemiApp;

/** The upload of the band's values of the day (cmd 57), as the health task runs it. */
@RunWith(RobolectricTestRunner.class)
public class RefreshHealthHandleTest {
	private final AtomicInteger uploads = new AtomicInteger();

	@Before
	public void aParentWithTheBandsValues() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		LemiApp.getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			public void onRequestFinished(Request<Object> request) {
				if (request.getUrl().startsWith("http://www.api-server.example/")) {
					uploads.incrementAndGet();
				}
			}
		});
	}

	/** What MyHealthActivity keeps of a sync. */
	private void synced(String steps) {
		AppSession.app().setSharedPreferencesValues("HEALTH_STEP", steps);
		AppSession.app().setSharedPreferencesValues("HEALTH_DISTANCE", "530");
		AppSession.app().setSharedPreferencesValues("HEALTH_CALORIE", "2500");
		AppSession.app().setSharedPreferencesValues("HEALTH_SPEED", "254.4");
		AppSession.app().setSharedPreferencesValues("HEALTH_SPORT_TIME", "75");
	}

	private void uploaded(final int n) throws Exception {
		AppSession.waitUntil(n + " uploads", new Callable<Boolean>() {
			public Boolean call() {
				return uploads.get() >= n;
			}
		});
	}

	@Test
	public void todaysStepsAreUploadedAndCountInTheRanking() throws Exception {
		synced("1234");
		new RefreshHealthHandle(AppSession.app()).run();
		uploaded(1);
		final FindSportActivity ranking = Robolectric.buildActivity(FindSportActivity.class).setup().get();
		final ListView list = (ListView) ranking.findViewById(R.id.listview);
		AppSession.waitUntil("the ranking", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		ListAdapter rows = list.getAdapter();
		String steps = null;
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			if (row instanceof Map && "李小明".equals(((Map<?, ?>) row).get("name"))) {
				steps = (String) ((Map<?, ?>) row).get("steps");
			}
		}
		// 8532 steps recorded before, 1234 today
		assertEquals("9766", steps);
	}

	@Test
	public void unchangedValuesAreNotUploadedAgain() throws Exception {
		synced("1234");
		new RefreshHealthHandle(AppSession.app()).run();
		new RefreshHealthHandle(AppSession.app()).run();
		synced("1300");
		new RefreshHealthHandle(AppSession.app()).run();
		uploaded(2);
		assertEquals(2, uploads.get());
	}
}

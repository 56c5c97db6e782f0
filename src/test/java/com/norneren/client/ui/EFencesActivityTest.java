package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class EFencesActivityTest {

	/** Checks the circle the map shows: its centre and radius. */
	private static void assertCircle(EFencesActivity fence, double latitude, double longitude, int radius) {
		MyLocationData circle = ((MapView) fence.findViewById(R.id.mv_mapview)).getMap().getLocationData();
		assertEquals(latitude, circle.latitude, 1e-5);
		assertEquals(longitude, circle.longitude, 1e-5);
		assertEquals(radius, (int) circle.accuracy);
	}

	@Test
	public void aParentDrawsASafeAreaAroundTheTappedCentreAndItIsKept() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		// the phone's own position, away from the centre the parent taps
		System.setProperty("baidu.location.latitude", "22.5310");
		System.setProperty("baidu.location.longitude", "113.9340");
		try {
			draw();
		} finally {
			System.clearProperty("baidu.location.latitude");
			System.clearProperty("baidu.location.longitude");
		}

		// opened again without a fix of the phone's position: the kept circle, and + draws around it
		final EFencesActivity again = Robolectric.buildActivity(EFencesActivity.class).setup().get();
		final String radius = "230" + again.getString(R.string.fence_m);
		AppSession.waitUntil("the kept radius", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return radius.equals(((TextView) again.findViewById(R.id.fence_text)).getText().toString());
			}
		});
		assertEquals(230 - 200, ((SeekBar) again.findViewById(R.id.fence_seekBar)).getProgress());
		again.findViewById(R.id.tv_fence_add).performClick();
		assertCircle(again, 22.5292, 113.9366, 240);
	}

	/** Taps the centre, widens the circle to 230 m and saves it. */
	private static void draw() throws Exception {
		final EFencesActivity fence = Robolectric.buildActivity(EFencesActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// a tap on the map puts the centre there
		fence.onMapClick(new LatLng(22.5292, 113.9366));
		for (int i = 0; i < 3; i++) {
			fence.findViewById(R.id.tv_fence_add).performClick();
		}
		assertCircle(fence, 22.5292, 113.9366, 230);
		fence.findViewById(R.id.tv_save).performClick();
		final String saved = fence.getString(R.string.save_success);
		AppSession.waitUntil(saved, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.findViewById(R.id.alert_dialog_content) != null
						&& saved.equals(((TextView) d.findViewById(R.id.alert_dialog_content)).getText().toString());
			}
		});
	}
}

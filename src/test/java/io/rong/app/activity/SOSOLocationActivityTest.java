package io.rong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;
import android.os.Looper;

import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class SOSOLocationActivityTest {

	@After
	public void clearFix() {
		System.clearProperty("baidu.location.latitude");
		System.clearProperty("baidu.location.longitude");
		System.clearProperty("baidu.location.address");
	}

	private static Intent pick(SOSOLocationActivity activity) {
		// the address lookup answers on the main thread
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_ok).performClick();
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(123, shadow.getResultCode());
		return shadow.getResultIntent();
	}

	@Test
	public void okReturnsTheCallersPointWithLongitudeAsX() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SOSOLocationActivity.class);
		intent.putExtra("locate", "1");
		intent.putExtra("isSetSOS", true);
		intent.putExtra("x", "116.404");
		intent.putExtra("y", "39.915");
		intent.putExtra("address", "Home Street 1");
		Intent data = pick(Robolectric.buildActivity(SOSOLocationActivity.class, intent).setup().get());
		assertEquals("116.404", data.getStringExtra("x"));
		assertEquals("39.915", data.getStringExtra("y"));
		assertEquals("Home Street 1", data.getStringExtra("location"));
		assertEquals("Home Street 1", data.getStringExtra("detailaddress"));
	}

	@Test
	public void withoutACallersPointTheLocationFixIsPicked() {
		System.setProperty("baidu.location.latitude", "31.23");
		System.setProperty("baidu.location.longitude", "121.47");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SOSOLocationActivity.class);
		intent.putExtra("locate", "1");
		Intent data = pick(Robolectric.buildActivity(SOSOLocationActivity.class, intent).setup().get());
		assertEquals("121.47", data.getStringExtra("x"));
		assertEquals("31.23", data.getStringExtra("y"));
		// no address is known for the point, so its coordinates name it
		assertEquals("31.23,121.47", data.getStringExtra("location"));
	}
}

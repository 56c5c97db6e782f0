package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;

import com.norneren.client.AppSession;
import com.norneren.client.R;

/** The route between the parent and the child, from the child's map and from the card's settings. */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

	@After
	public void noFix() {
		System.clearProperty("baidu.location.latitude");
		System.clearProperty("baidu.location.longitude");
		System.clearProperty("baidu.location.city");
	}

	@Test
	public void theRouteNeedsItsPointsAndAModeBeforeItAsksThePlanner() throws Exception {
		System.setProperty("baidu.location.latitude", "22.5400");
		System.setProperty("baidu.location.longitude", "113.9500");
		System.setProperty("baidu.location.city", "深圳市");
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		MapSafeActivity map = Robolectric.buildActivity(MapSafeActivity.class).setup().get();
		RouteActivity route = open(map, R.id.safe_come_to, RouteActivity.class);
		tap(route, R.id.btn_search);
		assertEquals(route.getString(R.string.please_choose_a_means_of_transportation), ShadowToast.getTextOfLatestToast());
		tap(route, R.id.ll_walk);
		ShadowLooper.idleMainLooper();
		assertEquals(route.getString(R.string.Im_sorry_but_I_did_not_find_the_result), ShadowToast.getTextOfLatestToast());

		RouteActivity fromSettings = open(open(map, R.id.safe_settings, ManageActivity.class), R.id.route, RouteActivity.class);
		tap(fromSettings, R.id.ll_bus);
		assertEquals(route.getString(R.string.Please_choose_the_starting_point), ShadowToast.getTextOfLatestToast());
	}

	private static void tap(Activity a, int id) {
		assertTrue(a.findViewById(id).isShown());
		a.findViewById(id).performClick();
	}

	/** Taps the view and brings up the screen it starts. */
	private static <T extends Activity> T open(Activity a, int id, Class<T> screen) {
		tap(a, id);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}
}

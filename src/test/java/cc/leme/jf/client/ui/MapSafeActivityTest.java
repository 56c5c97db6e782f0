package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Rect;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.NewHomeActivity;

@RunWith(RobolectricTestRunner.class)
public class MapSafeActivityTest {

	/** The child's map, opened by the home tab's 位置 button. */
	public static MapSafeActivity openMap() throws Exception {
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		while (shadowOf(home).getNextStartedActivity() != null) {
			// started screens are kept app-wide: only what the tap starts counts
		}
		home.findViewById(R.id.btn_loc).performClick();
		return Robolectric.buildActivity(MapSafeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static String text(MapSafeActivity map, int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	@Test
	public void aParentSeesWhereAndWhenTheChildWasLastLocatedAndHowFarFromHomeAndSchool() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		MapSafeActivity map = openMap();
		assertEquals(map.getString(R.string.location_time) + "2024-05-20 16:35:00", text(map, R.id.tv_location_time));
		assertEquals(map.getString(R.string.location_way) + "GPS", text(map, R.id.tv_location_way));
		// the child at 113.9352,22.5301; home at 113.9280,22.5390, school at 113.9366,22.5292
		assertEquals("距家：1.24公里", text(map, R.id.distance_home));
		assertEquals("距学校：175米", text(map, R.id.distance_school));
	}

	@Test
	public void theAroundPanelSearchesNearbyPlacesAndCloses() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		MapSafeActivity map = openMap();
		map.findViewById(R.id.around).performClick();
		ShadowLooper.idleMainLooper();
		// the panel opens in sight, not below the scrolling part
		assertTrue(map.findViewById(R.id.sc_bookcity).getGlobalVisibleRect(new Rect()));
		map.findViewById(R.id.sc_police).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(map.findViewById(R.id.rl_searchgroup).isShown());
		// the stand-in search finds nothing
		assertEquals(map.getString(R.string.No_results_found), ShadowToast.getTextOfLatestToast());
	}
}

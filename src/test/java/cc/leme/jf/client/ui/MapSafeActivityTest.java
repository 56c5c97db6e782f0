package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}

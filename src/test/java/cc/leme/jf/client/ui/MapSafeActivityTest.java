package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class MapSafeActivityTest {

	@Test
	public void aParentSeesWhereAndWhenTheChildWasLastLocated() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		MapSafeActivity map = Robolectric.buildActivity(MapSafeActivity.class).setup().get();
		assertEquals(map.getString(R.string.location_time) + "2024-05-20 16:35:00",
				((TextView) map.findViewById(R.id.tv_location_time)).getText().toString());
		assertEquals(map.getString(R.string.location_way) + "GPS",
				((TextView) map.findViewById(R.id.tv_location_way)).getText().toString());
	}
}

package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class MyHealthDeviceListActivityTest {

	@Test
	public void aParentPicksEachKindOfBandAndItsScreenOpens() {
		MyHealthDeviceListActivity list = Robolectric.buildActivity(MyHealthDeviceListActivity.class).setup().get();
		int[] rows = { R.id.devicelist_mixin, R.id.devicelist_xstyle, R.id.devicelist_xibanya };
		Class<?>[] screens = { MyHealthActivity.class, MyXStyleActivity.class, NewHealthActivity.class };
		for (int i = 0; i < rows.length; i++) {
			list.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		}
	}
}

package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class MyHealthDeviceListActivityTest {

	/** The shown text that reads label, or null. */
	private static View shownText(View v, String label) {
		if (v instanceof TextView && v.isShown() && v.getHeight() > 0 && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shownText(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the row that reads label, as a parent picks a device by its name. */
	private static void tap(Activity screen, String label) {
		View v = shownText(screen.getWindow().getDecorView(), label);
		assertNotNull("a shown row reading " + label, v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	@Test
	public void aParentPicksEachKindOfBandAndItsScreenOpens() {
		MySchoolMoreActivity school = Robolectric.buildActivity(MySchoolMoreActivity.class).setup().get();
		tap(school, "亲子健康");
		MyHealthDeviceListActivity list = Robolectric.buildActivity(MyHealthDeviceListActivity.class,
				shadowOf(school).getNextStartedActivity()).setup().get();
		String[] rows = { "米信手环", "X-Style计步器", "Xibanya手环" };
		Class<?>[] screens = { MyHealthActivity.class, MyXStyleActivity.class, NewHealthActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tap(list, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		}
	}
}

package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.norneren.client.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The result codes and extras the calling screens act on.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerResultsTest {

	private static HashMap<String, String> place(String name) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("name", name);
		return p;
	}

	private Activity locations() {
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		data.add(place("do not show"));
		data.add(place("School"));
		data.add(place("Park"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrowupLogSelLocationActivity.class);
		intent.putExtra("data", data);
		return Robolectric.buildActivity(GrowupLogSelLocationActivity.class, intent).setup().get();
	}

	@Test
	public void aPickedPlaceReturnsItsPositionWithCodeThree() {
		Activity activity = locations();
		shadowOf((ListView) activity.findViewById(R.id.screens_listview)).performItemClick(2);
		assertEquals(3, shadowOf(activity).getResultCode());
		assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
	}

	@Test
	public void leavingThePlacesStillReturnsAnIntent() {
		Activity activity = locations();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNotNull(shadowOf(activity).getResultIntent());
	}

	@Test
	public void theWholeCountryIsProvinceZeroWithCode105() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvinceActivity.class);
		intent.putExtra("All", true);
		Activity activity = Robolectric.buildActivity(ProvinceActivity.class, intent).setup().get();
		shadowOf((ListView) activity.findViewById(R.id.screens_listview)).performItemClick(0);
		assertEquals(105, shadowOf(activity).getResultCode());
		assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("pid"));
		assertEquals(activity.getString(R.string.screens_all_country),
				shadowOf(activity).getResultIntent().getStringExtra("pname"));
	}

	@Test
	public void anAlarmReturnsItsWeekCodeAndTime() {
		Activity activity = Robolectric.buildActivity(AddClockActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.screens_week)).setSelection(3);
		TimePicker start = (TimePicker) activity.findViewById(R.id.screens_start);
		start.setCurrentHour(7);
		start.setCurrentMinute(5);
		activity.findViewById(R.id.screens_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("3", shadowOf(activity).getResultIntent().getStringExtra("week"));
		assertEquals("07:05", shadowOf(activity).getResultIntent().getStringExtra("time"));
	}

	@Test
	public void aClassTimeReturnsWeekCodeOneToThreeAndARange() {
		Activity activity = Robolectric.buildActivity(AddClassmodeActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.screens_week)).setSelection(0);
		TimePicker start = (TimePicker) activity.findViewById(R.id.screens_start);
		TimePicker end = (TimePicker) activity.findViewById(R.id.screens_end);
		start.setCurrentHour(8);
		start.setCurrentMinute(0);
		end.setCurrentHour(11);
		end.setCurrentMinute(30);
		activity.findViewById(R.id.screens_ok).performClick();
		assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("week"));
		assertEquals("0800-1130", shadowOf(activity).getResultIntent().getStringExtra("time"));
	}
}

package com.norneren.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The area pickers (province, city, district, and the school and class ones after them) as a
 * screen's user meets them: the picker the screen started runs from its intent, the row with the
 * name is tapped, and the picker's own result goes back to the screen.
 */
public class AreaPicker {

	public static void pick(Activity caller, Class<? extends Activity> picker, final String name) throws Exception {
		ShadowActivity.IntentForResult open;
		do {
			open = shadowOf(caller).getNextStartedActivityForResult();
		} while (open != null && !picker.getName().equals(open.intent.getComponent().getClassName()));
		assertNotNull(caller.getClass().getSimpleName() + " opened no " + picker.getSimpleName(), open);
		Activity a = Robolectric.buildActivity(picker, open.intent).setup().get();
		View rows = a.findViewById(R.id.province_listview);
		final ListView list = (ListView) (rows != null ? rows : a.findViewById(R.id.screens_listview));
		AppSession.waitUntil(name + " in " + picker.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(list, name) >= 0;
			}
		});
		assertTrue(list.isShown());
		shadowOf(list).performItemClick(row(list, name));
		assertTrue(a.isFinishing());
		shadowOf(caller).receiveResult(open.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	private static int row(ListView list, String name) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView shown = (TextView) (v instanceof TextView ? v : v.findViewById(R.id.address_name));
			if (name.equals(shown.getText().toString())) {
				return i;
			}
		}
		return -1;
	}
}

package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.widget.EditText;
import android.widget.ListView;

import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class CallinSettingsActivityTest {

	@Test
	public void aParentAllowsAnIncomingNumberAndDeletesIt() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		CallinSettingsActivity callin = Robolectric.buildActivity(CallinSettingsActivity.class).setup().get();
		final ListView list = (ListView) callin.findViewById(R.id.listview);
		AppSession.waitUntil("the call-in list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.findViewById(R.id.add) != null;
			}
		});
		list.findViewById(R.id.add).performClick();
		ShadowActivity.IntentForResult add = shadowOf(callin).getNextStartedActivityForResult();
		AddCallinActivity form = Robolectric.buildActivity(AddCallinActivity.class, add.intent).setup().get();
		((EditText) form.findViewById(R.id.screens_input)).setText("13512340000");
		form.findViewById(R.id.screens_ok).performClick();
		shadowOf(callin).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		AppSession.waitUntil("the new number", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("13512340000", ((Map<?, ?>) list.getAdapter().getItem(0)).get("callid"));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		callin.findViewById(R.id.del).performClick();
		AppSession.waitUntil("the empty list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
	}
}

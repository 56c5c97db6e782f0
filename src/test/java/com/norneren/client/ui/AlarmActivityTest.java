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
import org.robolectric.shadows.ShadowDialog;

import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

	@Test
	public void aParentSetsAnAlarmAndDeletesIt() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		final ListView list = (ListView) alarms.findViewById(R.id.listview);
		AppSession.waitUntil("the alarms", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.findViewById(R.id.add) != null;
			}
		});
		list.findViewById(R.id.add).performClick();
		ShadowActivity.IntentForResult add = shadowOf(alarms).getNextStartedActivityForResult();
		AddClockActivity form = Robolectric.buildActivity(AddClockActivity.class, add.intent).setup().get();
		TimePicker time = (TimePicker) form.findViewById(R.id.screens_start);
		time.setCurrentHour(6);
		time.setCurrentMinute(45);
		form.findViewById(R.id.screens_ok).performClick();
		shadowOf(alarms).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		AppSession.waitUntil("the new alarm", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals(alarms.getString(R.string.everyday), row.get("callid"));
		assertEquals("06:45", row.get("time"));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		alarms.findViewById(R.id.del).performClick();
		AppSession.waitUntil("the empty list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
	}

	@Test
	public void deletingWithNothingTickedOnlyAsks() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		alarms.findViewById(R.id.del).performClick();
		assertEquals(alarms.getString(R.string.Please_select_the_alarm_clock_to_delete),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content)).getText().toString());
	}
}

package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class CalloutSettingsActivityTest {

	@Test
	public void aParentSetsTheKeyNumbersAndTheyAreKept() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final CalloutSettingsActivity keys = Robolectric.buildActivity(CalloutSettingsActivity.class).setup().get();
		AppSession.waitUntil("the stored numbers", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(keys, R.id.phone_sos).length() > 0;
			}
		});
		((EditText) keys.findViewById(R.id.phone_home)).setText("13800138009");
		((EditText) keys.findViewById(R.id.phone_school)).setText("13512345670");
		keys.findViewById(R.id.callout_save).performClick();
		waitForDialog(keys.getString(R.string.save_success));

		final CalloutSettingsActivity again = Robolectric.buildActivity(CalloutSettingsActivity.class).setup().get();
		AppSession.waitUntil("the numbers again", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(again, R.id.phone_sos).length() > 0;
			}
		});
		assertEquals("13800138009", text(again, R.id.phone_home));
		assertEquals("13512345670", text(again, R.id.phone_school));
		assertEquals("13800138001", text(again, R.id.phone_father));
	}

	@Test
	public void aMalformedNumberIsNotSaved() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final CalloutSettingsActivity keys = Robolectric.buildActivity(CalloutSettingsActivity.class).setup().get();
		AppSession.waitUntil("the stored numbers", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(keys, R.id.phone_sos).length() > 0;
			}
		});
		((EditText) keys.findViewById(R.id.phone_sos)).setText("1234");
		keys.findViewById(R.id.callout_save).performClick();
		waitForDialog(keys.getString(R.string.SOS_number_format_is_not_correct));
	}

	private static String text(CalloutSettingsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitForDialog(final String text) throws Exception {
		AppSession.waitUntil(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.findViewById(R.id.alert_dialog_content) != null
						&& text.equals(((TextView) d.findViewById(R.id.alert_dialog_content)).getText().toString());
			}
		});
	}
}

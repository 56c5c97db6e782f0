package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;

/** Binding a student card by its IMEI; a child without one gets no card settings. */
@RunWith(RobolectricTestRunner.class)
public class DeputyActivityTest {

	@Test
	public void aChildWithoutACardGetsNoClassModeUntilTheParentBindsOne() throws Exception {
		AppSession.login("13900139000", "654321");
		ClassmodeActivity mode = Robolectric.buildActivity(ClassmodeActivity.class).setup().get();
		ClassmodeActivityTest.addPeriod(mode);
		waitForDialog(mode.getString(R.string.No_associated_student_card_set_failed));

		BindLocDvicesActivity choose = Robolectric.buildActivity(BindLocDvicesActivity.class).setup().get();
		choose.findViewById(R.id.tv_bind_two).performClick();
		Intent bind = shadowOf(choose).getNextStartedActivity();
		DeputyActivity deputy = Robolectric.buildActivity(DeputyActivity.class, bind).setup().get();
		((EditText) deputy.findViewById(R.id.deputy_number)).setText("14712345602");
		((EditText) deputy.findViewById(R.id.imei)).setText("8612345678905");
		deputy.findViewById(R.id.deputy_add).performClick();
		waitForDialog(deputy.getString(R.string.Please_enter_the_correct_student_ID_card_IMEI_with_15_digits_at_the_beginning_of_86));
		// the IMEI of another child's card
		((EditText) deputy.findViewById(R.id.imei)).setText("861234567890123");
		deputy.findViewById(R.id.deputy_add).performClick();
		waitForToast(deputy.getString(R.string.The_operation_failed_please_confirm_the_IMEI_number));
		((EditText) deputy.findViewById(R.id.imei)).setText("861234567890502");
		deputy.findViewById(R.id.deputy_add).performClick();
		waitForToast(deputy.getString(R.string.bound_student_card_operation_successfully));
		assertEquals(5, shadowOf(deputy).getResultCode());

		ClassmodeActivity again = Robolectric.buildActivity(ClassmodeActivity.class).setup().get();
		final ListView list = ClassmodeActivityTest.addPeriod(again);
		AppSession.waitUntil("the new period", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 1;
			}
		});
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

	private static void waitForToast(final String text) throws Exception {
		AppSession.waitUntil("the toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}

package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import com.norneren.client.AppSession;
import com.norneren.client.R;

/** Binding a smart watch by the QR code its screen shows; one watch guards one child. */
@RunWith(RobolectricTestRunner.class)
public class BindMixinLocActivityTest {

	@Test
	public void aParentBindsAWatchThatThenGuardsNoOtherChild() throws Exception {
		AppSession.login("13700137000", "111111");
		BindMixinLocActivity bind = scan("GN:watch-503");
		waitForToast(bind.getString(R.string.bind_successfully));
		assertEquals(5, shadowOf(bind).getResultCode());
		assertEquals("watch-503", AppSession.app().getCurChild().getUuid());

		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		BindMixinLocActivity other = scan("GN:watch-503");
		waitForToast(other.getString(R.string.meter_has_been_the_guardian_of_the_guardian_number_of_other_numbers));
	}

	/** Opens the scanner from the bind screen and hands back what it read. */
	private static BindMixinLocActivity scan(String code) {
		BindMixinLocActivity bind = Robolectric.buildActivity(BindMixinLocActivity.class).setup().get();
		bind.findViewById(R.id.tv_tep_two).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(bind).getNextStartedActivityForResult();
		shadowOf(bind).receiveResult(capture.intent, 111, new Intent().putExtra("content", code));
		return bind;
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

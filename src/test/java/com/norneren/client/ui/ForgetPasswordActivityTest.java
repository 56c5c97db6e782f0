package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.widget.EditText;

import com.norneren.client.AppSession;
import com.norneren.client.Backend;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

	@After
	public void endCountingScreens() {
		AppSession.endCounting();
	}

	@Test
	public void aParentSetsANewPasswordAndIsLoggedInWithIt() throws Exception {
		Backend.ensureStarted();
		try {
			reset("222222");
			assertEquals("13700137000", AppSession.app().getCid());
		} finally {
			// the data file's password again, for the tests that come after
			reset("111111");
		}
	}

	@Test
	public void anUnregisteredPhoneGetsNoCode() throws Exception {
		Backend.ensureStarted();
		ForgetPasswordActivity forget = AppSession.counting(Robolectric.buildActivity(ForgetPasswordActivity.class).setup());
		((EditText) forget.findViewById(R.id.et_mobile)).setText("13111112222");
		forget.findViewById(R.id.btn_getCode).performClick();
		waitForToast(forget.getString(R.string.phone_number_is_not_registered_can_not_find_the_password));
	}

	/** Resets the password of 13700137000 from the login screen; the login screen then logs in with it. */
	private static void reset(String password) throws Exception {
		final NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		login.findViewById(R.id.forget_password).performClick();
		ShadowActivity.IntentForResult open = shadowOf(login).getNextStartedActivityForResult();
		ForgetPasswordActivity forget = AppSession.counting(Robolectric.buildActivity(ForgetPasswordActivity.class, open.intent).setup());
		((EditText) forget.findViewById(R.id.et_mobile)).setText("13700137000");
		forget.findViewById(R.id.btn_getCode).performClick();
		waitForToast(forget.getString(R.string.SMS_verification_code_sent_successfully_please_check));
		// the code the SMS carries
		((EditText) forget.findViewById(R.id.verification_code_et)).setText(ReflectionHelpers.<String>getField(forget, "authCode"));
		((EditText) forget.findViewById(R.id.et_password)).setText(password);
		forget.findViewById(R.id.find_pasword_buton).performClick();
		waitForToast(forget.getString(R.string.password_set_successfully));
		shadowOf(login).receiveResult(open.intent, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
		AppSession.waitUntil("the home screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = shadowOf(login).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().endsWith("LeMeClientActivity");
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

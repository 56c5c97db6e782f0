package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import com.norneren.client.AppSession;
import com.norneren.client.Backend;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

	@Test
	public void aParentLogsInAndTheHomeOpens() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		assertEquals(AppSession.PARENT, AppSession.app().getCid());
		assertNotNull(AppSession.app().getMy());
		assertEquals(AppSession.PARENT, AppSession.app().getSharedPreferencesValues("LOGIN_CID", ""));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		Backend.ensureStarted();
		final NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(AppSession.PARENT);
		((EditText) login.findViewById(R.id.login_password)).setText("wrong-password");
		login.findViewById(R.id.login_login).performClick();
		AppSession.waitUntil("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(login.getString(R.string.account_or_password_error), ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(login).peekNextStartedActivity();
		assertNull(next);
	}
}

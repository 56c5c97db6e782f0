package com.norneren.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.EditText;

import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.NewLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void theLauncherShowsTheLoginForm() throws Exception {
		Activity screen = AppSession.launch();
		assertTrue(screen.getApplication() instanceof LemiApp);
		assertEquals(NewLoginActivity.class, screen.getClass());
		assertTrue(screen.findViewById(R.id.login_username).isShown());
		assertTrue(screen.findViewById(R.id.login_password).isShown());
		assertTrue(screen.findViewById(R.id.login_login).isShown());
		assertEquals("", ((EditText) screen.findViewById(R.id.login_username)).getText().toString());
	}

	@Test
	public void theLauncherFillsInTheLastLogin() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		Activity screen = AppSession.launch();
		assertEquals(AppSession.PARENT, ((EditText) screen.findViewById(R.id.login_username)).getText().toString());
		assertEquals(AppSession.PASSWORD, ((EditText) screen.findViewById(R.id.login_password)).getText().toString());
	}
}

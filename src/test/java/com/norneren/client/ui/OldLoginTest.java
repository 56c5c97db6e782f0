package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norneren.client.AppSession;
import com.norneren.client.Backend;
import com.norneren.client.R;

/**
 * The old login screens, which no path in the tree opens: LoginActivity (remember the password)
 * and QuickLoginActivity (an SMS code answers the login to its caller).
 */
@RunWith(RobolectricTestRunner.class)
public class OldLoginTest {

	@After
	public void endCountingScreens() {
		AppSession.endCounting();
	}

	@Test
	public void theOldLoginKeepsThePasswordOnlyWhenAskedTo() throws Exception {
		Backend.ensureStarted();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(AppSession.PARENT);
		((EditText) login.findViewById(R.id.login_password)).setText(AppSession.PASSWORD);
		((CheckBox) login.findViewById(R.id.login_remember_password)).setChecked(true);
		logIn(login);

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(AppSession.PARENT, ((EditText) login.findViewById(R.id.login_username)).getText().toString());
		assertEquals(AppSession.PASSWORD, ((EditText) login.findViewById(R.id.login_password)).getText().toString());
		CheckBox remember = (CheckBox) login.findViewById(R.id.login_remember_password);
		assertTrue(remember.isChecked());
		remember.setChecked(false);
		logIn(login);

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
		assertFalse(((CheckBox) login.findViewById(R.id.login_remember_password)).isChecked());
		login.findViewById(R.id.login_login).performClick();
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
	}

	private static void logIn(final Activity login) throws Exception {
		login.findViewById(R.id.login_login).performClick();
		AppSession.waitUntil("the home screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = shadowOf(login).getNextStartedActivity();
				return next != null && next.getComponent().getClassName().endsWith("LeMeClientActivity");
			}
		});
		assertEquals(AppSession.PARENT, AppSession.app().getCid());
	}

	@Test
	public void aQuickLoginAnswersItsCallerOnceTheSmsCodeIsRight() throws Exception {
		Backend.ensureStarted();
		final QuickLoginActivity quick = AppSession.counting(Robolectric.buildActivity(QuickLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QuickLoginActivity.class)).setup());
		((EditText) quick.findViewById(R.id.phone_nubmer_et)).setText("13111112222");
		quick.findViewById(R.id.get_code_linear).performClick();
		waitForToast("该手机号码没有注册过,不能快捷登录!");
		((EditText) quick.findViewById(R.id.phone_nubmer_et)).setText(AppSession.PARENT);
		quick.findViewById(R.id.get_code_linear).performClick();
		waitForToast("短信验证码发送成功,请注意查收!");
		assertTrue(quick.findViewById(R.id.quick_verification_button).isShown());
		// the code the SMS carries
		((EditText) quick.findViewById(R.id.verification_code_et)).setText(ReflectionHelpers.<String>getField(quick, "authCode"));
		quick.findViewById(R.id.quick_verification_button).performClick();
		AppSession.waitUntil("the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return quick.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(quick).getResultCode());
		Intent answer = shadowOf(quick).getResultIntent();
		assertEquals(AppSession.PARENT, answer.getStringExtra("userName"));
		assertEquals(AppSession.PARENT, new JSONObject(answer.getStringExtra("response")).getString("cid"));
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

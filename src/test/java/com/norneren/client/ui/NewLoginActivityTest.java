package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cc.leme.jf.client.ui.LeMeClientActivity;

import com.norneren.client.AppSession;
import com.norneren.client.Backend;
import com.norneren.client.R;
import com.norneren.client.more.MoreSecurityActivity;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

	@After
	public void endCountingScreens() {
		AppSession.endCounting();
	}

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

	@Test
	public void theLoginScreenOpensFilledWithTheLastParentsLogin() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		NewLoginActivity again = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		assertEquals(AppSession.PARENT, ((EditText) again.findViewById(R.id.login_username)).getText().toString());
		// the home that the first login opened is not this login's answer
		while (shadowOf(again).getNextStartedActivity() != null) {
		}
		again.findViewById(R.id.login_login).performClick();
		waitForStart(again, LeMeClientActivity.class);
	}

	@Test
	public void aParentLogsInWithAnSmsCode() throws Exception {
		Backend.ensureStarted();
		NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		login.findViewById(R.id.login_quick_tv).performClick();
		((EditText) login.findViewById(R.id.et_login_mobile)).setText(AppSession.PARENT);
		login.findViewById(R.id.btn_getCode).performClick();
		waitForToast(login.getString(R.string.SMS_verification_code_sent_successfully_please_check));
		// the code the SMS carries
		((EditText) login.findViewById(R.id.et_login_code)).setText(ReflectionHelpers.<String>getField(login, "authCode"));
		login.findViewById(R.id.tv_login_finish).performClick();
		waitForStart(login, LeMeClientActivity.class);
		assertEquals(AppSession.PARENT, AppSession.app().getCid());
	}

	@Test
	public void anSmsCodeIsRefusedForAnUnregisteredPhoneOrWhenItIsWrong() throws Exception {
		Backend.ensureStarted();
		NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		login.findViewById(R.id.login_quick_tv).performClick();
		((EditText) login.findViewById(R.id.et_login_mobile)).setText("13111112222");
		login.findViewById(R.id.btn_getCode).performClick();
		waitForToast(login.getString(R.string.phone_number_not_registered_can_not_login));
		((EditText) login.findViewById(R.id.et_login_mobile)).setText(AppSession.PARENT);
		login.findViewById(R.id.btn_getCode).performClick();
		waitForToast(login.getString(R.string.SMS_verification_code_sent_successfully_please_check));
		String wrong = "000000".equals(ReflectionHelpers.getField(login, "authCode")) ? "111111" : "000000";
		((EditText) login.findViewById(R.id.et_login_code)).setText(wrong);
		login.findViewById(R.id.tv_login_finish).performClick();
		assertEquals(login.getString(R.string.verification_code_is_not_correct), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void aNewQqUserBindsAPhoneAndThenSignsInWithQqAlone() throws Exception {
		Backend.ensureStarted();
		System.setProperty("sharesdk.QQ.userId", "qq-3001");
		System.setProperty("sharesdk.QQ.userName", "QQ妈妈");
		try {
			NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
			login.findViewById(R.id.login_login_qq).performClick();
			Intent bind = waitForStart(login, QQBoundActivity.class);
			QQBoundActivity bound = AppSession.counting(Robolectric.buildActivity(QQBoundActivity.class, bind).setup());
			((EditText) bound.findViewById(R.id.chang_code)).setText("13700137000");
			bound.findViewById(R.id.btn_getCode).performClick();
			waitForToast("短信验证码发送成功");
			((EditText) bound.findViewById(R.id.chang_new)).setText(ReflectionHelpers.<String>getField(bound, "authCode"));
			bound.findViewById(R.id.login_bound).performClick();
			waitForStart(bound, LeMeClientActivity.class);
			assertEquals("13700137000", AppSession.app().getCid());

			NewLoginActivity again = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
			again.findViewById(R.id.login_login_qq).performClick();
			waitForStart(again, LeMeClientActivity.class);
			assertEquals("qq-3001", AppSession.app().getQquesrid());
		} finally {
			System.clearProperty("sharesdk.QQ.userId");
			System.clearProperty("sharesdk.QQ.userName");
		}
	}

	@Test
	public void aNewWechatUserBindsAPhoneAndOnlyWechatShowsBound() throws Exception {
		Backend.ensureStarted();
		System.setProperty("sharesdk.Wechat.userId", "wx-3002");
		try {
			NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
			login.findViewById(R.id.login_login_wechat).performClick();
			Intent bind = waitForStart(login, QQBoundActivity.class);
			QQBoundActivity bound = AppSession.counting(Robolectric.buildActivity(QQBoundActivity.class, bind).setup());
			((EditText) bound.findViewById(R.id.chang_code)).setText("13400134003");
			bound.findViewById(R.id.btn_getCode).performClick();
			waitForToast("短信验证码发送成功");
			((EditText) bound.findViewById(R.id.chang_new)).setText(ReflectionHelpers.<String>getField(bound, "authCode"));
			bound.findViewById(R.id.login_bound).performClick();
			waitForStart(bound, LeMeClientActivity.class);
			MoreSecurityActivity security = Robolectric.buildActivity(MoreSecurityActivity.class).setup().get();
			assertEquals(security.getString(R.string.release_from_WeChat_and_mobile_phone_binding),
					((TextView) security.findViewById(R.id.tv_more_wechat_unbound)).getText().toString());
			assertEquals(security.getString(R.string.bind_phone_number_with_QQ),
					((TextView) security.findViewById(R.id.tv_more_qq_unbound)).getText().toString());
		} finally {
			System.clearProperty("sharesdk.Wechat.userId");
		}
	}

	@Test
	public void aCancelledWechatSignInIsToldAndGoesNowhere() throws Exception {
		Backend.ensureStarted();
		NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		login.findViewById(R.id.login_login_wechat).performClick();
		waitForToast(login.getString(R.string.authorized_to_cancel));
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	private static void waitForToast(final String text) throws Exception {
		AppSession.waitUntil("the toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static Intent waitForStart(final android.app.Activity from, final Class<?> screen) throws Exception {
		AppSession.waitUntil(screen.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = shadowOf(from).peekNextStartedActivity();
				return next != null && next.getComponent() != null
						&& next.getComponent().getClassName().equals(screen.getName());
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}
}

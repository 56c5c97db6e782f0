package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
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

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import cc.leme.jf.client.ui.LeMeClientActivity;

import com.norneren.client.AppSession;
import com.norneren.client.Backend;
import com.norneren.client.R;

/** The three registration steps: phone and SMS code, nickname and invite code, labels. */
@RunWith(RobolectricTestRunner.class)
public class Register1ActivityTest {

	@After
	public void endCountingScreens() {
		AppSession.endCounting();
	}

	@Test
	public void aNewParentRegistersAndThenLogsInWithThatPhoneAndPassword() throws Exception {
		Register1Activity one = stepOne("13600136001");
		Intent next = waitForStart(one, RegisterActivity1.class);
		RegisterActivity1 two = Robolectric.buildActivity(RegisterActivity1.class, next).setup().get();
		((EditText) two.findViewById(R.id.et_nickname)).setText("新妈妈");
		two.findViewById(R.id.tv_next).performClick();
		next = waitForStart(two, SelectLablesActivity.class);
		final SelectLablesActivity three = Robolectric.buildActivity(SelectLablesActivity.class, next).setup().get();
		AppSession.waitUntil("the labels", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewGroup) three.findViewById(R.id.show_label_linear)).getChildCount() > 0
						&& Boolean.TRUE.equals(ReflectionHelpers.getField(three, "falg"));
			}
		});
		View firstLabel = ((ViewGroup) ((ViewGroup) three.findViewById(R.id.show_label_linear)).getChildAt(0)).getChildAt(0);
		firstLabel.performClick();
		three.findViewById(R.id.tv_next).performClick();
		waitForStart(three, LeMeClientActivity.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

		AppSession.login("13600136001", "abc123");
		assertEquals("新妈妈", AppSession.app().getMy().getUserName());
		assertEquals("亲子阅读", AppSession.app().getMy().getLabelBeans().get(0).labelname);
	}

	@Test
	public void aRegisteredPhoneGetsNoCode() throws Exception {
		Backend.ensureStarted();
		Register1Activity one = AppSession.counting(Robolectric.buildActivity(Register1Activity.class).setup());
		((EditText) one.findViewById(R.id.et_mobile)).setText(AppSession.PARENT);
		one.findViewById(R.id.btn_getCode).performClick();
		waitForToast(one.getString(R.string.phone_number_has_been_registered));
	}

	@Test
	public void withoutTheAgreementTickedNothingGoesOn() throws Exception {
		Register1Activity one = AppSession.counting(Robolectric.buildActivity(Register1Activity.class).setup());
		((EditText) one.findViewById(R.id.et_mobile)).setText("13600136002");
		((EditText) one.findViewById(R.id.et_password)).setText("abc123");
		one.findViewById(R.id.register_buton).performClick();
		assertEquals(one.getString(R.string.please_read_and_agree_to_the_letter_of_credit_service_agreement),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(one).peekNextStartedActivity());
	}

	@Test
	public void anUnknownInviteCodeStopsTheSecondStep() throws Exception {
		Backend.ensureStarted();
		Intent intent = new Intent().putExtra("mobile", "13600136003").putExtra("password", "abc123");
		RegisterActivity1 two = Robolectric.buildActivity(RegisterActivity1.class, intent).setup().get();
		((EditText) two.findViewById(R.id.et_nickname)).setText("爸爸");
		((EditText) two.findViewById(R.id.et_invitecode)).setText("000001");
		two.findViewById(R.id.tv_next).performClick();
		waitForToast("邀请码不存在！");
		assertNull(shadowOf(two).peekNextStartedActivity());
		((EditText) two.findViewById(R.id.et_invitecode)).setText("482913");
		two.findViewById(R.id.tv_next).performClick();
		assertEquals("invitecode", "482913", waitForStart(two, SelectLablesActivity.class).getStringExtra("invitecode"));
	}

	/** Fills step one with the phone, the SMS code and a password, the agreement ticked, and goes on. */
	private static Register1Activity stepOne(String phone) throws Exception {
		Backend.ensureStarted();
		Register1Activity one = AppSession.counting(Robolectric.buildActivity(Register1Activity.class).setup());
		((EditText) one.findViewById(R.id.et_mobile)).setText(phone);
		one.findViewById(R.id.btn_getCode).performClick();
		waitForToast(one.getString(R.string.SMS_verification_code_sent_successfully_please_check));
		// the code the SMS carries
		((EditText) one.findViewById(R.id.verification_code_et)).setText(ReflectionHelpers.<String>getField(one, "authCode"));
		((EditText) one.findViewById(R.id.et_password)).setText("abc123");
		((CheckBox) one.findViewById(R.id.cb_agreement)).setChecked(true);
		one.findViewById(R.id.register_buton).performClick();
		return one;
	}

	private static void waitForToast(final String text) throws Exception {
		AppSession.waitUntil("the toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static Intent waitForStart(final Activity from, final Class<?> screen) throws Exception {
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

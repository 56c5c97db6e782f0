package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.AreaPicker;
import com.norneren.client.Backend;
import com.norneren.client.R;

/**
 * The old registration screens, which no path in the tree opens: the steps from Register2Activity
 * (SMS code, password, name and city) and its password reset, and RegisterActivity, whose SMS goes
 * out through the gateway of the run's setting sms.gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class OldRegistrationTest {

	private static final String PHONE = "13400134001";

	@Test
	public void aParentRegistersInStepsWithNameAndCityAndLaterSetsANewPassword() throws Exception {
		Backend.ensureStarted();
		Register2Activity code = codeStep(false);
		ShadowActivity.IntentForResult open = shadowOf(code).getNextStartedActivityForResult();
		Register3Activity password = Robolectric.buildActivity(Register3Activity.class, open.intent).setup().get();
		typePassword(password, "abc123");
		waitForToast("注册成功");
		ShadowActivity.IntentForResult last = shadowOf(password).getNextStartedActivityForResult();
		final Register4Activity profile = Robolectric.buildActivity(Register4Activity.class, last.intent).setup().get();
		profile.findViewById(R.id.et_address).performClick();
		AreaPicker.pick(profile, ProvinceActivity.class, "广东省");
		AreaPicker.pick(profile, CityActivity.class, "深圳市");
		assertEquals("深圳市", ((TextView) profile.findViewById(R.id.et_address)).getText().toString());
		profile.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入您的名字",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content)).getText().toString());
		((EditText) profile.findViewById(R.id.et_name)).setText("老用户");
		profile.findViewById(R.id.btn_next).performClick();
		AppSession.waitUntil("the end of the registration", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return profile.isFinishing();
			}
		});
		assertEquals("完成注册", ShadowToast.getTextOfLatestToast());
		shadowOf(password).receiveResult(last.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		shadowOf(code).receiveResult(open.intent, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
		assertEquals(100, shadowOf(code).getResultCode());
		assertEquals("abc123", shadowOf(code).getResultIntent().getStringExtra("password"));
		AppSession.login(PHONE, "abc123");
		assertEquals("老用户", AppSession.app().getMy().getUserName());
		assertEquals("深圳市", AppSession.app().getMy().getAddress());

		code = codeStep(true);
		FindPasswordActivity reset = Robolectric.buildActivity(FindPasswordActivity.class,
				shadowOf(code).getNextStartedActivityForResult().intent).setup().get();
		typePassword(reset, "xyz789");
		waitForToast("密码设置成功");
		assertEquals("xyz789", shadowOf(reset).getResultIntent().getStringExtra("password"));
		AppSession.login(PHONE, "xyz789");
	}

	/** Register2Activity for the phone: the SMS is sent as it opens, and the code it carries is typed. */
	private static Register2Activity codeStep(boolean findPassword) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Register2Activity.class).putExtra("mobile", PHONE)
				.putExtra("findpassword", findPassword);
		Register2Activity code = Robolectric.buildActivity(Register2Activity.class, intent).setup().get();
		waitForToast("短信验证码发送成功");
		((EditText) code.findViewById(R.id.et_code)).setText("000000".equals(ReflectionHelpers.getField(code, "authCode")) ? "111111" : "000000");
		code.findViewById(R.id.btn_next).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		((EditText) code.findViewById(R.id.et_code)).setText(ReflectionHelpers.<String>getField(code, "authCode"));
		code.findViewById(R.id.btn_next).performClick();
		return code;
	}

	private static void typePassword(Activity a, String password) {
		EditText field = (EditText) a.findViewById(R.id.et_password);
		assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
		field.setText("abc");
		a.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入最少6位数的密码", ShadowToast.getTextOfLatestToast());
		field.setText(password);
		a.findViewById(R.id.btn_next).performClick();
	}

	@Test
	public void aParentRegistersWithTheCodeTheSmsGatewaySent() throws Exception {
		Backend.ensureStarted();
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.EditText_InputPhoneNum)).setText("13400134002");
		register.findViewById(R.id.Button_GetTextCheckNum).performClick();
		waitForToast("短信发送成功");
		String sent = ReflectionHelpers.getField(register, "authCode");
		((EditText) register.findViewById(R.id.EditText_TextCheckNum)).setText("000000".equals(sent) ? "111111" : "000000");
		((EditText) register.findViewById(R.id.EditText_NewPassword)).setText("pass1234");
		((EditText) register.findViewById(R.id.EditText_ComfirmPassword)).setText("pass1234");
		((CheckBox) register.findViewById(R.id.cb_agreement)).setChecked(true);
		register.findViewById(R.id.login_register).performClick();
		// a wrong code is refused without showing the right one
		assertEquals("您输入的验证码有错,请重新输入", ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.EditText_TextCheckNum)).setText(sent);
		register.findViewById(R.id.login_register).performClick();
		AppSession.waitUntil("the registration", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return register.isFinishing();
			}
		});
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		AppSession.login("13400134002", "pass1234");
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

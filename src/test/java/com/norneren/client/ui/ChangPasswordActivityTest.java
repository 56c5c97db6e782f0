package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.widget.EditText;

import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class ChangPasswordActivityTest {

	@After
	public void endCountingScreens() {
		AppSession.endCounting();
	}

	@Test
	public void aParentChangesThePasswordAndLogsInWithTheNewOne() throws Exception {
		AppSession.login("13700137000", "111111");
		try {
			change("333333", "333333");
			waitForToast("修改密码操作成功");
			AppSession.login("13700137000", "333333");
		} finally {
			// the data file's password again, for the tests that come after
			change("111111", "111111");
			waitForToast("修改密码操作成功");
		}
	}

	@Test
	public void aConfirmationThatDiffersIsRefused() throws Exception {
		AppSession.login("13700137000", "111111");
		ChangPasswordActivity chang = change("444444", "444445");
		assertEquals(chang.getString(R.string.chang_dismatch), ShadowToast.getTextOfLatestToast());
	}

	/** Asks for the SMS code, enters it with the new password and its confirmation, and saves. */
	private static ChangPasswordActivity change(String password, String confirm) throws Exception {
		ChangPasswordActivity chang = AppSession.counting(Robolectric.buildActivity(ChangPasswordActivity.class).setup());
		chang.findViewById(R.id.btn_getCode).performClick();
		waitForToast("短信验证码发送成功");
		// the code the SMS carries
		((EditText) chang.findViewById(R.id.chang_code)).setText(ReflectionHelpers.<String>getField(chang, "authCode"));
		((EditText) chang.findViewById(R.id.chang_new)).setText(password);
		((EditText) chang.findViewById(R.id.chang_confirm)).setText(confirm);
		chang.findViewById(R.id.chang_save).performClick();
		return chang;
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

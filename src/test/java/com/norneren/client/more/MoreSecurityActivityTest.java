package com.norneren.client.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.NewLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class MoreSecurityActivityTest {

	@Test
	public void aParentBindsWechatSignsInWithItAndUnbindsIt() throws Exception {
		System.setProperty("sharesdk.Wechat.userId", "wx-1001");
		try {
			AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
			MoreSecurityActivity security = Robolectric.buildActivity(MoreSecurityActivity.class).setup().get();
			security.findViewById(R.id.tv_more_wechat_unbound).performClick();
			waitForToast(security.getString(R.string.bind_successfully));
			assertEquals(security.getString(R.string.release_from_WeChat_and_mobile_phone_binding),
					((TextView) security.findViewById(R.id.tv_more_wechat_unbound)).getText().toString());
			assertEquals("LeMeClientActivity", wechatSignIn());
			assertEquals(AppSession.PARENT, AppSession.app().getCid());

			security = Robolectric.buildActivity(MoreSecurityActivity.class).setup().get();
			security.findViewById(R.id.tv_more_wechat_unbound).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
			waitForToast(security.getString(R.string.tie_success));
			assertEquals(security.getString(R.string.bind_phone_number_with_WeChat),
					((TextView) security.findViewById(R.id.tv_more_wechat_unbound)).getText().toString());
			assertEquals("QQBoundActivity", wechatSignIn());
		} finally {
			System.clearProperty("sharesdk.Wechat.userId");
		}
	}

	/** Signs in with WeChat on the login screen; answers the screen it opens. */
	private static String wechatSignIn() throws Exception {
		final Activity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		// screens started before this sign-in are not its answer
		while (shadowOf(login).getNextStartedActivity() != null) {
		}
		login.findViewById(R.id.login_login_wechat).performClick();
		AppSession.waitUntil("the next screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(login).getNextStartedActivity();
		return next.getComponent().getShortClassName().replaceAll(".*\\.", "");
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

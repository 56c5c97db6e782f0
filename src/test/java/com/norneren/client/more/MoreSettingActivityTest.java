package com.norneren.client.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.UpdateDialog;
import com.norneren.client.ui.AboutActivity;
import com.norneren.client.ui.AgreementActivity;
import com.norneren.client.ui.FeedbackActivity;
import com.norneren.client.ui.HelpActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.NewLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class MoreSettingActivityTest {

	@Test
	public void aParentLogsOutAndTheLoginScreenOpens() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		MoreSettingActivity settings = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
		drain(settings);
		settings.findViewById(R.id.tv_more_my_login_out).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertEquals("", LemiApp.getInstance().getCid());
		assertEquals("false", LemiApp.getInstance().getSharedPreferencesValues("LOGIN_AUTO", ""));
	}

	@Test
	public void theAgreementAndHelpPagesShowTheAppsOwnFiles() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		MoreSettingActivity settings = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
		drain(settings);
		settings.findViewById(R.id.tv_more_my_service).performClick();
		Intent agreement = shadowOf(settings).getNextStartedActivity();
		assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get();
		assertShowsAsset(page, "agreement.htm");

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertShowsAsset(help, "help.htm");
		help.findViewById(R.id.btn_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionAndOffersNoUpdateForTheCurrentRelease() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		MoreSettingActivity settings = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
		drain(settings);
		settings.findViewById(R.id.tv_more_about).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals(a.getString(R.string.versions) + "：1.0", ((TextView) a.findViewById(R.id.version_name)).getText().toString());
		AppSession.waitUntil("the version check", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
					if ("AboutActivity".equals(l.tag) && l.msg.contains("\"code\"")) {
						return true;
					}
				}
				return false;
			}
		});
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof UpdateDialog);
		}
	}

	private static void assertShowsAsset(Activity page, String name) throws Exception {
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals("file:///android_asset/" + name, shadowOf(web).getLastLoadedUrl());
		InputStream in = page.getAssets().open(name);
		assertTrue(in.read() >= 0);
		in.close();
	}

	private static void drain(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}
}

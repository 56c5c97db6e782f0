package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;

/** Class chat rooms (cmd 29/2): joining one by its number. */
@RunWith(RobolectricTestRunner.class)
public class JoinRoomByIdActivityTest {

	private static JoinRoomByIdActivity join(String number) {
		JoinRoomByIdActivity screen = Robolectric.buildActivity(JoinRoomByIdActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.deputy_number)).setText(number);
		screen.findViewById(R.id.deputy_add).performClick();
		return screen;
	}

	@Test
	public void aParentJoinsAClassByItsNumber() throws Exception {
		AppSession.login("13500135000", "123456");
		final JoinRoomByIdActivity screen = join("113");
		AppSession.waitUntil("the joining", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		assertEquals("四年级一班", shadowOf(screen).getResultIntent().getStringExtra("roomname"));
	}

	@Test
	public void anUnknownNumberIsRefused() throws Exception {
		AppSession.login("13600136000", "222222");
		final Dialog before = ShadowDialog.getLatestDialog();
		join("999");
		AppSession.waitUntil("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != before && d != null && d.findViewById(R.id.alert_dialog_content) != null;
			}
		});
		assertEquals("群号不存在",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content)).getText().toString());
	}
}

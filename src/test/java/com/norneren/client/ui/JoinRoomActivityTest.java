package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.client.AppSession;
import com.norneren.client.AreaPicker;
import com.norneren.client.R;

/** Joining a class (no path in the tree opens the screen): province, city, district, school and class, each from its picker. */
@RunWith(RobolectricTestRunner.class)
public class JoinRoomActivityTest {

	/** The parent opens the screen and picks the class from the area down. */
	private static JoinRoomActivity pickTheClass() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		JoinRoomActivity join = Robolectric.buildActivity(JoinRoomActivity.class, new Intent(AppSession.app(), JoinRoomActivity.class))
				.setup().get();
		join.findViewById(R.id.rl_province).performClick();
		AreaPicker.pick(join, ProvinceActivity.class, "广东省");
		AreaPicker.pick(join, CityActivity.class, "深圳市");
		AreaPicker.pick(join, DistrictActivity.class, "南山区");
		AreaPicker.pick(join, SchoolActivity.class, "深圳市南山区实验小学");
		AreaPicker.pick(join, ClassesActivity.class, "三年级一班");
		return join;
	}

	@Test
	public void aParentPicksTheClassFromTheAreaDownAndJoinsIt() throws Exception {
		JoinRoomActivity join = pickTheClass();
		int[] shown = { R.id.join_province, R.id.join_city, R.id.join_district, R.id.join_school, R.id.join_class };
		String[] names = { "广东省", "深圳市", "南山区", "深圳市南山区实验小学", "三年级一班" };
		for (int i = 0; i < shown.length; i++) {
			assertEquals(names[i], ((TextView) join.findViewById(shown[i])).getText().toString());
		}
		final Dialog before = ShadowDialog.getLatestDialog();
		join.findViewById(R.id.bt_join).performClick();
		AppSession.waitUntil("the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != before && d != null && d.findViewById(R.id.alert_dialog_content) != null;
			}
		});
		assertEquals("加入班级成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content)).getText().toString());
		assertEquals("111", shadowOf(join).getResultIntent().getStringExtra("roomid"));
	}

	@Test
	public void anotherProvinceDropsThePickedClass() throws Exception {
		JoinRoomActivity join = pickTheClass();
		join.findViewById(R.id.rl_province).performClick();
		AreaPicker.pick(join, ProvinceActivity.class, "北京市");
		// the city picker is left with back
		ShadowActivity.IntentForResult city = shadowOf(join).getNextStartedActivityForResult();
		shadowOf(join).receiveResult(city.intent, Activity.RESULT_CANCELED, null);
		assertEquals("", ((TextView) join.findViewById(R.id.join_class)).getText().toString());
		join.findViewById(R.id.bt_join).performClick();
		assertEquals("请先选择班级", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aScannedAddressOpensOnlyWhenConfirmed() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		JoinRoomActivity join = Robolectric.buildActivity(JoinRoomActivity.class, new Intent(AppSession.app(), JoinRoomActivity.class))
				.setup().get();
		join.findViewById(R.id.tv_joinbybarcode).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(join).getNextStartedActivityForResult();
		// the scanner's answer: result 111 with the text as "content"
		shadowOf(join).receiveResult(scan.intent, 111, new Intent().putExtra("content", "http://www.example.org/class"));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_cancel).performClick();
		// the newest start is still the scanner's
		assertEquals(CaptureActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());

		shadowOf(join).receiveResult(scan.intent, 111, new Intent().putExtra("content", "http://www.example.org/class"));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_confirm).performClick();
		Intent open = shadowOf(join).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.example.org/class", open.getDataString());
	}
}

package com.norneren.client.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.SignupActivityTest;

/** Publishing an event (cmd 41/9): checked on the screen, stored, shown in the circle's events. */
@RunWith(RobolectricTestRunner.class)
public class PublishDetailActivityTest {

	private static void wheels(View v, List<NumberPicker> out) {
		if (v instanceof NumberPicker) {
			out.add((NumberPicker) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			wheels(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Taps the field, turns the first wheel of its picker to the value, the others to their first, and confirms. */
	private static void pick(PublishDetailActivity screen, int field, int first) {
		screen.findViewById(field).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		List<NumberPicker> wheels = new ArrayList<NumberPicker>();
		wheels(picker.getWindow().getDecorView(), wheels);
		for (NumberPicker wheel : wheels) {
			wheel.setValue(wheel == wheels.get(0) ? first : wheel.getMinValue());
		}
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PublishDetailActivity outdoorsEvent() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		PublishThemeActivity themes = Robolectric.buildActivity(PublishThemeActivity.class).setup().get();
		while (shadowOf(themes).getNextStartedActivity() != null) {
			// started screens are kept app-wide: only what the theme screen starts counts
		}
		themes.findViewById(R.id.tv_publish_outdoors).performClick();
		return Robolectric.buildActivity(PublishDetailActivity.class, shadowOf(themes).getNextStartedActivity()).setup().get();
	}

	/** Fills every field but the photos, with the price given. */
	private static void fill(final PublishDetailActivity screen, String price) throws Exception {
		((EditText) screen.findViewById(R.id.et_publish_theme)).setText("湿地公园观鸟");
		((EditText) screen.findViewById(R.id.et_publish_loc)).setText("华侨城湿地");
		((EditText) screen.findViewById(R.id.et_content)).setText("带上望远镜认识候鸟");
		((EditText) screen.findViewById(R.id.et_publish_money)).setText(price);
		((EditText) screen.findViewById(R.id.et_publish_num)).setText("20");
		pick(screen, R.id.tv_start_time, 2030);
		pick(screen, R.id.tv_end_time, 2031);
		pick(screen, R.id.tv_publish_close_time, 2029);
		AppSession.waitUntil("the cities", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				pick(screen, R.id.tv_place, 0);
				return ((TextView) screen.findViewById(R.id.tv_place)).getText().toString().startsWith("活动地点 :  北京市");
			}
		});
	}

	@Test
	public void aParentPublishesAnEventAndItShowsInTheCircle() throws Exception {
		final PublishDetailActivity screen = outdoorsEvent();
		fill(screen, "0");
		ImageItem photo = new ImageItem();
		photo.setImagePath("http://img.app.example/activity/bird.jpg");
		photo.pathType = "1";
		Bimp.tempSelectBitmapList.add(photo);
		screen.findViewById(R.id.activity_selectimg_send).performClick();
		AppSession.waitUntil("the publishing", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("发布活动成功，正在审核...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(screen).getResultCode());

		ListView events = SignupActivityTest.circleEvents();
		HashMap<?, ?> shown = null;
		for (int i = 0; i < events.getAdapter().getCount(); i++) {
			Object row = events.getAdapter().getItem(i);
			shown = row instanceof HashMap && "湿地公园观鸟".equals(((HashMap<?, ?>) row).get("content")) ? (HashMap<?, ?>) row : shown;
		}
		assertEquals("华侨城湿地", shown.get("loc"));
		assertTrue(((String) shown.get("files")).endsWith("bird.jpg"));
	}

	@Test
	public void anEventWithoutTitleOrPriceIsNotSent() throws Exception {
		PublishDetailActivity screen = outdoorsEvent();
		GridView pictures = (GridView) screen.findViewById(R.id.noScrollgridview);
		assertTrue(pictures.isShown());
		pictures.performItemClick(null, pictures.getAdapter().getCount() - 1, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.select_photo_button).isShown());
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
		screen.findViewById(R.id.activity_selectimg_send).performClick();
		assertEquals("活动主题还没写哦！", ShadowToast.getTextOfLatestToast());
		fill(screen, "");
		screen.findViewById(R.id.activity_selectimg_send).performClick();
		assertEquals("金额还没写哦！免费请填0", ShadowToast.getTextOfLatestToast());
		assertTrue(!screen.isFinishing());
	}
}

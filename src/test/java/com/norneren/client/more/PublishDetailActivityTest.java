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

import android.app.Activity;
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;
import com.norneren.client.ui.SignupActivityTest;

/** Publishing an event (cmd 41/9) from 我的发布: checked on the screen, stored, shown in 我的发布 and in the circle's events. */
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

	/** 我的发布, from the More tab. */
	private static MorePulishMainActivity mine() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		while (shadowOf(more).getNextStartedActivity() != null) {
			// started screens are kept app-wide: only what the tap starts counts
		}
		more.findViewById(R.id.tv_more_my_publish).performClick();
		return Robolectric.buildActivity(MorePulishMainActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
	}

	/** The theme screen that the 发布 button of 我的发布 opens. */
	private static PublishThemeActivity themes(MorePulishMainActivity mine) throws Exception {
		assertEquals("我的发布", ((TextView) mine.findViewById(R.id.tv_common_title)).getText().toString());
		assertTrue(mine.findViewById(R.id.btn_publish).isShown());
		mine.findViewById(R.id.btn_publish).performClick();
		return Robolectric.buildActivity(PublishThemeActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
	}

	private static PublishDetailActivity outdoorsEvent(PublishThemeActivity themes) throws Exception {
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
	public void aParentPublishesAnEventFromHerPublishedEventsAndItShowsThereAndInTheCircle() throws Exception {
		final MorePulishMainActivity mine = mine();
		PublishThemeActivity themes = themes(mine);
		final PublishDetailActivity screen = outdoorsEvent(themes);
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
		shadowOf(mine).receiveResult(themes.getIntent(), Activity.RESULT_CANCELED, null);
		AppSession.waitUntil("the event in 我的发布", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = ((PullToRefreshListView) mine.findViewById(R.id.listview)).getRefreshableView();
				return ListRows.of(list) != null && ListRows.of(list).getCount() > 0 && "湿地公园观鸟".equals(ListRows.text(list, 0, R.id.tv_publish_name));
			}
		});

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
		PublishDetailActivity screen = outdoorsEvent(themes(mine()));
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

package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.ui.MapSafeActivity;
import cc.leme.jf.client.ui.MapSafeActivityTest;

import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class FootprintsActivityTest {

	@Test
	public void aParentPicksADayAndFollowsTheChildsFootprints() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		FootprintsActivity foot = Robolectric.buildActivity(FootprintsActivity.class, mapIntent()).setup().get();
		ListView list = pickMay20(foot, 4);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent one = shadowOf(foot).getNextStartedActivity();
		FootprintActivity map = Robolectric.buildActivity(FootprintActivity.class, one).setup().get();
		assertEquals("深圳市南山区桃园路28号", text(map, R.id.footprint_loc));
		map.findViewById(R.id.footprint_forward).performClick();
		assertEquals("深圳市南山区南山大道", text(map, R.id.footprint_loc));
		assertEquals("2024-05-20 07:52:00", text(map, R.id.footprint_time));
	}

	@Test
	public void aDayWithOneFootprintOpensOnTheMap() throws Exception {
		AppSession.login("13700137000", "111111");
		MapSafeActivity map = MapSafeActivityTest.openMap();
		while (shadowOf(map).getNextStartedActivity() != null) {
			// started screens are kept app-wide: only what the tap starts counts
		}
		map.findViewById(R.id.foot).performClick();
		FootprintsActivity foot = Robolectric.buildActivity(FootprintsActivity.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		ListView list = pickMay20(foot, 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		FootprintActivity one = Robolectric.buildActivity(FootprintActivity.class, shadowOf(foot).getNextStartedActivity()).setup().get();
		assertEquals("深圳市南山区登良路", text(one, R.id.footprint_loc));
		assertEquals("2024-05-20 17:02:00", text(one, R.id.footprint_time));
	}

	/** Waits for today's empty list, picks 2024-05-20 in the calendar and waits for its rows. */
	private static ListView pickMay20(final FootprintsActivity foot, final int rows) throws Exception {
		// nothing was recorded today
		AppSession.waitUntil("the empty day", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return foot.findViewById(R.id.footprint_listview).getVisibility() == View.INVISIBLE;
			}
		});
		foot.findViewById(R.id.footprint_calendar).performClick();
		DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
		pick.updateDate(2024, 4, 20);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ListView list = (ListView) foot.findViewById(R.id.footprint_listview);
		AppSession.waitUntil("the day's footprints", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == rows;
			}
		});
		return list;
	}

	private static String text(FootprintActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What the map screen puts in when it opens the footprints. */
	private static Intent mapIntent() {
		return new Intent().putExtra("tid", AppSession.app().getCurChild().getTid())
				.putExtra("nickname", AppSession.app().getCurChild().getNickname());
	}
}

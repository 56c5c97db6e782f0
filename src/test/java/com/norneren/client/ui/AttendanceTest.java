package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.calender.MxCalender;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;

/** The child's attendance: gate card swipes of a day, and leave requests. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	@Before
	public void logIn() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
	}

	@Test
	public void aParentPicksADayAndSeesTheGateCardSwipes() throws Exception {
		CardlogActivity log = Robolectric.buildActivity(CardlogActivity.class).setup().get();
		log.findViewById(R.id.query).performClick();
		Intent pick = shadowOf(log).getNextStartedActivity();
		assertEquals(MxCalender.class.getName(), pick.getComponent().getClassName());
		shadowOf(log).receiveResult(pick, 365, new Intent().putExtra("seldate", "2024-05-20"));
		ListView list = (ListView) log.findViewById(R.id.listview);
		assertEquals(2, ListRows.atLeast(list, 2).getCount());
		assertEquals("离开", ListRows.text(list, 0, R.id.dir));
		assertEquals("进入", ListRows.text(list, 1, R.id.dir));
		assertEquals("李小明", ListRows.text(list, 1, R.id.nickname));
	}

	@Test
	public void aParentAsksForLeaveAndTheRequestIsListed() throws Exception {
		AttenceActivity leaves = Robolectric.buildActivity(AttenceActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) leaves.findViewById(R.id.lv_attence)).getRefreshableView();
		final int before = ListRows.atLeast(list, 1).getCount();
		leaves.findViewById(R.id.tv_attence_new).performClick();
		Intent open = shadowOf(leaves).getNextStartedActivity();
		final AttenceNewActivity ask = Robolectric.buildActivity(AttenceNewActivity.class, open).setup().get();
		((EditText) ask.findViewById(R.id.reason)).setText("感冒，请假一天");
		ask.findViewById(R.id.send).performClick();
		AppSession.waitUntil("the saved request", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ask.isFinishing();
			}
		});
		shadowOf(leaves).receiveResult(open, shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
		ListRows.atLeast(list, before + 1);
		assertEquals("(" + (before + 1) + ")", ((TextView) leaves.findViewById(R.id.tv_count)).getText().toString());
	}

	@Test
	public void aLeaveRequestWithoutAReasonIsNotSent() throws Exception {
		AttenceNewActivity ask = Robolectric.buildActivity(AttenceNewActivity.class).setup().get();
		ask.findViewById(R.id.send).performClick();
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content);
		assertEquals(ask.getString(R.string.tip_leave_reason_no), content.getText().toString());
		assertFalse(ask.isFinishing());
	}

	@Test
	public void aLeaveThatEndsBeforeItStartsIsNotSent() throws Exception {
		AttenceNewActivity ask = Robolectric.buildActivity(AttenceNewActivity.class).setup().get();
		((EditText) ask.findViewById(R.id.reason)).setText("出游");
		ask.findViewById(R.id.rq2).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker year = firstWheel((ViewGroup) pick.getWindow().getDecorView());
		year.setValue(year.getValue() - 1);
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ask.findViewById(R.id.send).performClick();
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content);
		assertEquals(ask.getString(R.string.tip_endtime_starttime), content.getText().toString());
	}

	private static NumberPicker firstWheel(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			NumberPicker found = v instanceof NumberPicker ? (NumberPicker) v
					: v instanceof ViewGroup ? firstWheel((ViewGroup) v) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.jf.component.EditChildDialog;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.home.activity.GrowthDairyActivityTest;

/**
 * The home tab: the current child, the counts of its growth records, switching the child.
 */
@RunWith(RobolectricTestRunner.class)
public class NewHomeActivityTest {

	/** The home tab, its counts loaded. */
	private static NewHomeActivity openHome() throws Exception {
		final NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		AppSession.waitUntil("the counts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(home, R.id.tv_growup) >= 0;
			}
		});
		return home;
	}

	/** The number a counter shows, -1 before it is loaded. */
	private static int count(NewHomeActivity home, int id) {
		String text = ((TextView) home.findViewById(id)).getText().toString();
		return text.matches("\\d+\\D+") ? Integer.parseInt(text.replaceAll("\\D", "")) : -1;
	}

	@Test
	public void aParentSeesTheChildAndAPublishedDiaryIsCounted() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		final NewHomeActivity home = openHome();
		assertEquals("赵小雨", ((TextView) home.findViewById(R.id.tv_nickname)).getText().toString());
		final int before = count(home, R.id.tv_growup);
		GrowthDairyActivityTest.publishAndOpen("今天第一次游泳");
		AppSession.waitUntil("the new count on the open home", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(home, R.id.tv_growup) == before + 1;
			}
		});
		assertEquals(before + 1, count(openHome(), R.id.tv_growup));
	}

	@Test
	public void aParentWithTwoChildrenSwitchesTheChild() throws Exception {
		AppSession.login("13700137000", "111111");
		final NewHomeActivity home = openHome();
		assertEquals("陈一诺", ((TextView) home.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals(1, count(home, R.id.tv_home_works));
		home.findViewById(R.id.iv_home_photo).performClick();
		AppSession.waitUntil("the child list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.getSupportFragmentManager().findFragmentByTag("EditChildDialog") != null;
			}
		});
		EditChildDialog dialog = (EditChildDialog) home.getSupportFragmentManager().findFragmentByTag("EditChildDialog");
		ListView children = (ListView) dialog.getView().findViewById(R.id.lv_child);
		int i = 0;
		while (!"陈一鸣".equals(((TextView) children.getAdapter().getView(i, null, children).findViewById(R.id.child_name))
				.getText().toString())) {
			i++;
		}
		children.performItemClick(children.getAdapter().getView(i, null, children), i, i);
		assertEquals("陈一鸣", ((TextView) home.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("505", AppSession.app().getCurChild().getTid());
		AppSession.waitUntil("the second child's counts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(home, R.id.tv_home_works) == 0;
			}
		});
	}

	@Test
	public void theChildListSurvivesARotation() throws Exception {
		AppSession.login("13700137000", "111111");
		ActivityController<NewHomeActivity> screen = Robolectric.buildActivity(NewHomeActivity.class).setup();
		final NewHomeActivity home = screen.get();
		home.findViewById(R.id.iv_home_photo).performClick();
		AppSession.waitUntil("the child list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.getSupportFragmentManager().findFragmentByTag("EditChildDialog") != null;
			}
		});
		// rebuilt as after a rotation: the old list closes, and the photo opens a new one
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		NewHomeActivity again = screen.get();
		assertNull(again.getSupportFragmentManager().findFragmentByTag("EditChildDialog"));
		again.findViewById(R.id.iv_home_photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(again.getSupportFragmentManager().findFragmentByTag("EditChildDialog"));
	}

	@Test
	public void theFirstBackOnlyWarns() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		NewHomeActivity home = openHome();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.pro_then_once_exit_system), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}
}

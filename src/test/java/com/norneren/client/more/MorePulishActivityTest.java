package com.norneren.client.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cc.leme.jf.client.ui.CircleActivityTest;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.more.fragment.PublishPraiseFragment;
import com.norneren.client.more.fragment.PublishSignupFragment;
import com.norneren.client.ui.SignupActivityTest;

/** Managing an event one published (cmd 70/5, 41/13, 41/14, 41/5, 41/10): its sign-ups and praises; closing and editing it, seen by every reader. */
@RunWith(RobolectricTestRunner.class)
public class MorePulishActivityTest {

	/** Opens the manage screen of the seeded event 863 as the list of one's events does. */
	private static MorePulishActivity manage() {
		Intent event = new Intent().putExtra("id", "863").putExtra("name", "亲子烘焙课").putExtra("state", "1")
				.putExtra("actionlogstate", "0").putExtra("sponsorstate", "0").putExtra("reality_num", "0")
				.putExtra("replytotal", "0").putExtra("praisecount", "0").putExtra("viewtotal", "3").putExtra("sharetotal", "0")
				.putExtra("price", "免费").putExtra("apply_time", "2030-07-05 18:00:00");
		return Robolectric.buildActivity(MorePulishActivity.class, event).setup().get();
	}

	/** Closes the event's sign-up on its manage screen; answers the toast. */
	private static String close() throws Exception {
		manage().findViewById(R.id.tv_more_close_signup).performClick();
		final CharSequence before = ShadowToast.getTextOfLatestToast();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_confirm).performClick();
		AppSession.waitUntil("the closing", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != before;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aParentSeesWhoSignedUpToHerEventThenClosesItAndReadersSeeItClosed() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		assertEquals("报名成功!", SignupActivityTest.signUp(SignupActivityTest.openEvent("亲子烘焙课")));
		AppSession.login("13600136000", "222222");
		assertEquals(AppSession.app().getString(R.string.closed_event_registration_failed), close());

		AppSession.login("13700137000", "111111");
		View signups = null;
		for (Fragment f : manage().getSupportFragmentManager().getFragments()) {
			signups = f instanceof PublishSignupFragment ? f.getView() : signups;
		}
		final ListView list = ((PullToRefreshListView) signups.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the sign-ups", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					Object o = list.getAdapter().getItem(i);
					if (o instanceof HashMap && AppSession.PARENT.equals(((HashMap<?, ?>) o).get("reservemobile"))) {
						return "王芳".equals(((HashMap<?, ?>) o).get("name"));
					}
				}
				return false;
			}
		});
		assertEquals(AppSession.app().getString(R.string.closed_event_registration), close());

		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		Button buy = (Button) SignupActivityTest.openEvent("亲子烘焙课").findViewById(R.id.btn_buy);
		assertEquals("已关闭报名", buy.getText().toString());
	}

	@Test
	public void anOrganiserSeesWhoPraisedHerEvent() throws Exception {
		AppSession.login("13900139000", "654321");
		CircleActivityTest.praiseEvent(SignupActivityTest.circleEvents(), "亲子烘焙课");
		AppSession.login("13700137000", "111111");
		MorePulishActivity manage = manage();
		((ViewPager) manage.findViewById(R.id.id_viewpager)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		View praises = null;
		for (Fragment f : manage.getSupportFragmentManager().getFragments()) {
			praises = f instanceof PublishPraiseFragment ? f.getView() : praises;
		}
		final ListView list = ((PullToRefreshListView) praises.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the praises", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					Object o = list.getAdapter().getItem(i);
					if (o instanceof HashMap && "13900139000".equals(((HashMap<?, ?>) o).get("mobile"))) {
						return "张伟".equals(((HashMap<?, ?>) o).get("opername"));
					}
				}
				return false;
			}
		});
	}

	/** Opens the edit screen from the manage screen and waits until it shows the stored event. */
	private static PublishDetailActivity edit() throws Exception {
		MorePulishActivity manage = manage();
		while (shadowOf(manage).getNextStartedActivity() != null) {
			// started screens are kept app-wide: only what the tap starts counts
		}
		manage.findViewById(R.id.tv_modify).performClick();
		final PublishDetailActivity edit = Robolectric.buildActivity(PublishDetailActivity.class,
				shadowOf(manage).getNextStartedActivity()).setup().get();
		AppSession.waitUntil("the stored event", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((EditText) edit.findViewById(R.id.et_content)).getText().length() > 0;
			}
		});
		return edit;
	}

	@Test
	public void anOrganiserEditsHerEventAndTheEditIsKept() throws Exception {
		AppSession.login("13700137000", "111111");
		final PublishDetailActivity edit = edit();
		assertEquals("亲子烘焙课", ((EditText) edit.findViewById(R.id.et_publish_theme)).getText().toString());
		((EditText) edit.findViewById(R.id.et_content)).setText("和孩子一起做饼干和蛋糕。");
		edit.findViewById(R.id.activity_selectimg_send).performClick();
		AppSession.waitUntil("the saving", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals("发布修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("和孩子一起做饼干和蛋糕。", ((EditText) edit().findViewById(R.id.et_content)).getText().toString());
	}
}

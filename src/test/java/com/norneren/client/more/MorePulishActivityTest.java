package com.norneren.client.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.ui.CircleActivityTest;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;
import com.norneren.client.more.fragment.PublishPraiseFragment;
import com.norneren.client.more.fragment.PublishSignupFragment;
import com.norneren.client.ui.SignupActivityTest;

/** Managing an event one published, opened from the list of one's events (cmd 41/1, 70/5, 41/13, 41/14, 41/5, 41/10): its sign-ups and praises; closing and editing it, seen by every reader. */
@RunWith(RobolectricTestRunner.class)
public class MorePulishActivityTest {

	/**
	 * Opens one's event of that name from the More tab's list of one's published events, by the
	 * count of its row (sign-ups, replies or praises) that opens its manage screen at that tab.
	 */
	private static MorePulishActivity manage(String name, int count) throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		while (shadowOf(more).getNextStartedActivity() != null) {
			// started screens are kept app-wide: only what the tap starts counts
		}
		more.findViewById(R.id.tv_more_my_publish).performClick();
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(MorePulishMainActivity.class.getName(), next.getComponent().getClassName());
		MorePulishMainActivity mine = Robolectric.buildActivity(MorePulishMainActivity.class, next).setup().get();
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.listview)).getRefreshableView();
		View tap = null;
		for (int i = 0; i < ListRows.atLeast(list, 2).getCount(); i++) {
			assertEquals(AppSession.app().getCid(), ((HashMap<?, ?>) ListRows.of(list).getItem(i)).get("mobile"));
			if (name.equals(ListRows.text(list, i, R.id.tv_publish_name))) {
				list.setSelection(list.getHeaderViewsCount() + i);
				shadowOf(Looper.getMainLooper()).idle();
				tap = list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition()).findViewById(count);
			}
		}
		assertTrue(name + " among one's published events", tap != null && tap.isShown());
		tap.performClick();
		screen = Robolectric.buildActivity(MorePulishActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
		return screen.get();
	}

	/** The manage screen that manage opened last. */
	private static ActivityController<MorePulishActivity> screen;

	/** Waits until the sign-ups tab of the manage screen lists the one who signed up with that mobile, by name. */
	private static void signedUp(MorePulishActivity manage, final String mobile, final String name) throws Exception {
		View signups = null;
		for (Fragment f : manage.getSupportFragmentManager().getFragments()) {
			signups = f instanceof PublishSignupFragment ? f.getView() : signups;
		}
		final ListView list = ((PullToRefreshListView) signups.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the sign-up of " + name, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					Object o = list.getAdapter().getItem(i);
					if (o instanceof HashMap && mobile.equals(((HashMap<?, ?>) o).get("reservemobile"))) {
						return name.equals(((HashMap<?, ?>) o).get("name"));
					}
				}
				return false;
			}
		});
	}

	@Test
	public void anOrganiserSeesTheTwoWhoSignedUpToHerTalk() throws Exception {
		AppSession.login("13700137000", "111111");
		MorePulishActivity manage = manage("少儿天文科普讲座", R.id.tv_more_singup);
		signedUp(manage, "13600136000", "刘洋");
		signedUp(manage, "13500135000", "赵敏");
	}

	@Test
	public void anOrganiserMailsTheSignUpListAndIsToldSoAfterLeaving() throws Exception {
		AppSession.login("13700137000", "111111");
		MorePulishActivity manage = manage("少儿天文科普讲座", R.id.tv_more_singup);
		manage.findViewById(R.id.tv_more_publish_export).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		View mail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) mail.findViewById(R.id.item_popupwindows_email)).setText("mama@examplecom");
		mail.findViewById(R.id.item_popupwindows_send).performClick();
		assertEquals(AppSession.app().getString(R.string.please_enter_the_correct_email_address), ShadowToast.getTextOfLatestToast());
		((EditText) mail.findViewById(R.id.item_popupwindows_email)).setText("li.mama@mail.example.com");
		mail.findViewById(R.id.item_popupwindows_send).performClick();
		screen.pause().stop().destroy();
		final String sent = AppSession.app().getString(R.string.list_of_tables_has_been_sent_to) + "：li.mama@mail.example.com";
		AppSession.waitUntil("the mail", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sent.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Closes the event's sign-up on its manage screen; answers the toast. */
	private static String close() throws Exception {
		manage("亲子烘焙课", R.id.tv_more_singup).findViewById(R.id.tv_more_close_signup).performClick();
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
		AppSession.login("13700137000", "111111");
		MorePulishActivity manage = manage("亲子烘焙课", R.id.tv_more_singup);
		assertEquals("亲子烘焙课", ((TextView) manage.findViewById(R.id.tv_publish_title)).getText().toString());
		signedUp(manage, AppSession.PARENT, "王芳");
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
		MorePulishActivity manage = manage("亲子烘焙课", R.id.tv_more_parise);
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

	/** Opens the edit screen of the seeded event 864, which nobody signs up to, and waits until it shows the stored event. */
	private static PublishDetailActivity edit() throws Exception {
		MorePulishActivity manage = manage("亲子陶艺课", R.id.tv_more_singup);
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
		assertEquals("亲子陶艺课", ((EditText) edit.findViewById(R.id.et_publish_theme)).getText().toString());
		((EditText) edit.findViewById(R.id.et_content)).setText("和孩子一起捏陶、上釉。");
		edit.findViewById(R.id.activity_selectimg_send).performClick();
		AppSession.waitUntil("the saving", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals("发布修改成功", ShadowToast.getTextOfLatestToast());
		PublishDetailActivity again = edit();
		assertEquals("和孩子一起捏陶、上釉。", ((EditText) again.findViewById(R.id.et_content)).getText().toString());
		// leaves as a user does, which empties the photo selection that the publishing screens share
		again.findViewById(R.id.back).performClick();
	}
}

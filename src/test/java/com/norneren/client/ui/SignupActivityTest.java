package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.ui.CircleActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;

/** Events in the circle: open one and sign up (cmd 103/12, 70/2). */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

	/** The circle filtered to events, as the type screen answers; the list view with its two headers. */
	public static ListView circleEvents() throws Exception {
		final CircleActivity circle = Robolectric.buildActivity(CircleActivity.class).setup().get();
		while (shadowOf(circle).getNextStartedActivity() != null) {
			// started screens are kept app-wide: only what the circle starts counts
		}
		circle.findViewById(R.id.title_type).performClick();
		shadowOf(circle).receiveResult(shadowOf(circle).getNextStartedActivity(), 1,
				new Intent().putExtra("label", "10"));
		final ListView list = ((PullToRefreshListView) circle.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the events", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					Object row = list.getAdapter().getItem(i);
					if (row instanceof HashMap && "10".equals(((HashMap<?, ?>) row).get("label"))) {
						return true;
					}
				}
				return false;
			}
		});
		return list;
	}

	/** Opens the detail of the event of that name from the circle. */
	public static ActivityDetailActivity openEvent(String name) throws Exception {
		ListView list = circleEvents();
		for (int i = 2; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof HashMap && name.equals(((HashMap<?, ?>) row).get("content"))) {
				list.performItemClick(null, i, i);
				Intent detail = shadowOf((CircleActivity) list.getContext()).getNextStartedActivity();
				return Robolectric.buildActivity(ActivityDetailActivity.class, detail).setup().get();
			}
		}
		throw new AssertionError("no event " + name + " in the circle");
	}

	public static String signUp(ActivityDetailActivity detail) throws Exception {
		detail.findViewById(R.id.btn_buy).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(SignupActivity.class.getName(), intent.getComponent().getClassName());
		final SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
		((EditText) signup.findViewById(R.id.et_nums)).setText("1");
		final Dialog before = ShadowDialog.getLatestDialog();
		while (shadowOf(signup).getNextStartedActivity() != null) {
			// started screens are kept app-wide: only what this sign-up starts counts
		}
		signup.findViewById(R.id.btn_buy).performClick();
		AppSession.waitUntil("the sign-up's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
						&& ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content) != null
						|| shadowOf(signup).peekNextStartedActivity() != null;
			}
		});
		Intent pay = shadowOf(signup).peekNextStartedActivity();
		return pay != null ? pay.getComponent().getClassName()
				: ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content)).getText().toString();
	}

	@Test
	public void aParentOpensAFreeEventInTheCircleAndSignsUp() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		assertEquals("报名成功!", signUp(openEvent("周末亲子徒步：塘朗山")));
		ActivityDetailActivity again = openEvent("周末亲子徒步：塘朗山");
		Button buy = (Button) again.findViewById(R.id.btn_buy);
		assertEquals("已经报名", buy.getText().toString());
	}

	@Test
	public void aPaidEventGoesOnToPaymentAndASecondSignUpIsRefused() throws Exception {
		AppSession.login("13900139000", "654321");
		ActivityDetailActivity detail = openEvent("少儿天文科普讲座");
		assertEquals(ShopPayActivity.class.getName(), signUp(detail));
		String again = signUp(detail);
		assertTrue(again, again.startsWith("您已经报名了"));
	}
}

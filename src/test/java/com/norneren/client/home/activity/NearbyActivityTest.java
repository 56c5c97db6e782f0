package com.norneren.client.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {

	@After
	public void noFix() {
		System.clearProperty("baidu.location.latitude");
		System.clearProperty("baidu.location.longitude");
	}

	@Test
	public void aParentFindsAParentNearbyAndOpensTheirPage() throws Exception {
		System.setProperty("baidu.location.latitude", "22.5320");
		System.setProperty("baidu.location.longitude", "113.9350");
		AppSession.login("13900139000", "654321");
		final NearbyActivity other = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		AppSession.waitUntil("the other parent's position sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return other.findViewById(R.id.ly_loading).getVisibility() == View.GONE;
			}
		});
		System.setProperty("baidu.location.latitude", "22.5330");
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		while (shadowOf(nearby).getNextStartedActivity() != null) {
		}
		final ListView list = ((PullToRefreshListView) nearby.findViewById(R.id.nearby_listview)).getRefreshableView();
		AppSession.waitUntil("the parents nearby", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0;
			}
		});
		int first = list.getHeaderViewsCount();
		@SuppressWarnings("unchecked")
		HashMap<String, String> row = (HashMap<String, String>) list.getAdapter().getItem(first);
		assertEquals("张伟", row.get("username"));
		// his one label shows
		TextView label = (TextView) list.getAdapter().getView(first, null, list).findViewById(R.id.item_signaure1);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("兴趣培养", label.getText().toString());
		list.performItemClick(list.getAdapter().getView(first, null, list), first, list.getAdapter().getItemId(first));
		Intent detail = shadowOf(nearby).getNextStartedActivity();
		assertEquals(NearbyDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("张伟", detail.getStringExtra("name"));

		final NearbyDetailActivity page = Robolectric.buildActivity(NearbyDetailActivity.class, detail).setup().get();
		page.findViewById(R.id.detail_add).performClick();
		AppSession.waitUntil("the follow", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog shown = ShadowDialog.getLatestDialog();
				TextView content = shown == null ? null : (TextView) shown.findViewById(R.id.alert_dialog_content);
				return content != null && "关注成功！".equals(content.getText().toString());
			}
		});
	}
}

package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.GridView;

import com.jf.client.camera.hk.HKCameraActivity;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class CameraListActivityTest {

	@Test
	public void aParentOpensASchoolCameraAndAnUnreachableOneIsRefused() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		shadowOf(AppSession.app()).clearNextStartedActivities();
		final CameraListActivity cameras = Robolectric.buildActivity(CameraListActivity.class).setup().get();
		GridView grid = (GridView) cameras.findViewById(R.id.listview);
		assertEquals(2, ListRows.atLeast(grid, 2).getCount());
		assertEquals("操场", ListRows.text(grid, 0, R.id.devname));
		assertEquals("校门口", ListRows.text(grid, 1, R.id.devname));

		grid.performItemClick(null, 1, 1);
		Intent live = shadowOf(cameras).getNextStartedActivity();
		assertEquals(HKCameraActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("HK-0301", live.getStringExtra("devid"));
		assertEquals("cam0301.school.example", live.getStringExtra("address"));
		assertEquals("8000", live.getStringExtra("port"));

		grid.performItemClick(null, 0, 0);
		AppSession.waitUntil("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cameras.getString(R.string.fail_connect2equipment).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(cameras).getNextStartedActivity());
	}
}

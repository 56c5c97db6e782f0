package com.norneren.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The screens that no path in the app reaches and that only show: the IM demo and stub screens,
 * the zone, class contact, class news and circle pages, and the old chat's viewers.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowOnlyScreensTest {

	/** Each screen and the view it shows: 0 for its layout alone, -1 for a screen that sets none. */
	private static final Map<String, Integer> SCREENS = new HashMap<String, Integer>();
	static {
		SCREENS.put("io.rong.app.activity.BaseActivity", -1);
		SCREENS.put("io.rong.app.activity.DemoActivity", -1);
		SCREENS.put("io.rong.app.activity.RongCloudActivtiy", -1);
		SCREENS.put("io.rong.app.activity.PublicServiceInfoActivity", 0);
		SCREENS.put("io.rong.app.activity.PublicServiceSearchActivity", 0);
		SCREENS.put("com.norneren.client.ui.RongLocationActivity", R.id.back);
		SCREENS.put("cc.leme.jf.client.ui.LemeZoneActivity", R.id.back);
		SCREENS.put("com.norneren.client.study.activity.HomeClassContactActivity", 0);
		SCREENS.put("cc.leme.jf.client.ui.ClassDynamicDetailActivity", 0);
		SCREENS.put("com.norneren.client.home.activity.NewCircleActivity", R.id.listview);
		SCREENS.put("com.norneren.client.ui.PictureViewerActivity", R.id.pictureviewer);
		SCREENS.put("com.norneren.client.ui.VideoViewerActivity", R.id.videoviewer);
		SCREENS.put("com.norneren.client.ui.LocationViewerActivity", R.id.owner);
	}

	@Test
	public void eachOpensFromItsManifestEntryAndShowsItsViews() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		Application app = RuntimeEnvironment.getApplication();
		int opened = 0;
		for (ActivityInfo declared : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			Integer view = SCREENS.get(declared.name);
			if (view == null) {
				continue;
			}
			// the extras the viewers read: a picture or video address, and a map point with its owner
			Intent intent = new Intent().setClassName(app, declared.name)
					.putExtra("url", "http://www.service.example/pres/user/1001.png").putExtra("owner", "王芳")
					.putExtra("latitude", "22.5301").putExtra("longitude", "113.9352");
			Activity a = Robolectric.buildActivity(Class.forName(declared.name).asSubclass(Activity.class), intent).setup().get();
			assertFalse(declared.name, a.isFinishing());
			ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
			assertEquals(declared.name, view < 0 ? 0 : 1, content.getChildCount());
			if (view >= 0) {
				assertTrue(declared.name, content.getChildAt(0).isShown());
			}
			if (view > 0) {
				assertTrue(declared.name, a.findViewById(view).isShown());
			}
			if (a.findViewById(R.id.owner) != null) {
				assertEquals("王芳", ((TextView) a.findViewById(R.id.owner)).getText().toString());
			}
			opened++;
		}
		assertEquals(SCREENS.size(), opened);
	}
}

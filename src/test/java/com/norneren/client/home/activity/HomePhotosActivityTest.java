package com.norneren.client.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.ImageItem;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.GrowupLogNewActivity;

/**
 * The child's photo records: published from the photo list, shown there and not among the diary.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePhotosActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		Bimp.tempSelectBitmapList.clear();
	}

	private static HomePhotosActivity openPhotos() throws Exception {
		final HomePhotosActivity photos = Robolectric.buildActivity(HomePhotosActivity.class).setup().get();
		AppSession.waitUntil("the photo list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return photos.findViewById(R.id.ly_loading).getVisibility() != android.view.View.VISIBLE;
			}
		});
		return photos;
	}

	private static int rows(HomePhotosActivity photos) {
		ListView list = ((PullToRefreshListView) photos.findViewById(R.id.photos_listview)).getRefreshableView();
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void aParentPublishesAPhotoAndItShowsInThePhotoListOnly() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		final HomePhotosActivity photos = openPhotos();
		final int before = rows(photos);
		File picture = tmp.newFile("photo.jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3, 4 });
		ImageItem item = new ImageItem();
		item.setImagePath(picture.getPath());
		Bimp.tempSelectBitmapList.add(item);
		photos.findViewById(R.id.add_tv).performClick();
		Intent next = shadowOf(photos).getNextStartedActivityForResult().intent;
		assertEquals("3", next.getStringExtra("type"));
		final GrowupLogNewActivity log = Robolectric.buildActivity(GrowupLogNewActivity.class, next).setup().get();
		((EditText) log.findViewById(R.id.et_content)).setText("萌萌的照片");
		log.findViewById(R.id.activity_selectimg_send).performClick();
		AppSession.waitUntil("the publishing", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return log.isFinishing();
			}
		});
		shadowOf(photos).receiveResult(next, shadowOf(log).getResultCode(), shadowOf(log).getResultIntent());
		AppSession.waitUntil("the new photo row", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(photos) == before + 1;
			}
		});
		assertEquals(before + 1, rows(openPhotos()));
		assertFalse(GrowthDairyActivityTest.rows(GrowthDairyActivityTest.openDiary()).contains("萌萌的照片"));
	}
}

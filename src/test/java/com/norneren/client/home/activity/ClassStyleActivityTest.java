package com.norneren.client.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.ImageItem;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;
import com.norneren.client.home.bean.ClassStyleBean;
import com.norneren.client.home.fragment.MyClassStyleFragment;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ClassStyleActivityTest {

	private static void toast(final String text) throws Exception {
		AppSession.waitUntil(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static ListView list(android.app.Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	@Test
	public void aParentPraisesAndCommentsOnAClassPhoto() throws Exception {
		AppSession.login("13900139000", "654321");
		ClassStyleActivity album = Robolectric.buildActivity(ClassStyleActivity.class).setup().get();
		ListView list = list(album);
		assertEquals("春游照片", ((ClassStyleBean) ListRows.atLeast(list, 1).getItem(0)).getPhotoname());
		ListRows.of(list).getView(0, null, list).findViewById(R.id.praise_linear).performClick();
		toast(album.getString(R.string.suc_praise));
		assertEquals("2", ((ClassStyleBean) ListRows.of(list).getItem(0)).getPraisecount());
		ListRows.of(list).getView(0, null, list).findViewById(R.id.praise_linear).performClick();
		toast(album.getString(R.string.has_praise));

		int at = list.getHeaderViewsCount();
		list.performItemClick(null, at, 0);
		Intent open = shadowOf(album).getNextStartedActivity();
		ClassStyleDetailActivity2 detail = Robolectric.buildActivity(ClassStyleDetailActivity2.class, open).setup().get();
		((EditText) detail.findViewById(R.id.input_edittext)).setText("拍得真好！");
		detail.findViewById(R.id.chat_send).performClick();
		assertEquals(1, ListRows.atLeast(list(detail), 1).getCount());
	}

	@Test
	public void aClassPhotoNeedsTextAndAPicture() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		ClassStylePubllishActivity publish = Robolectric.buildActivity(ClassStylePubllishActivity.class).setup().get();
		publish.findViewById(R.id.activity_selectimg_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.et_content)).setText("运动会");
		publish.findViewById(R.id.activity_selectimg_send).performClick();
		assertEquals("发布需要上传一张照片", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
	}

	@Test
	public void aPublishedClassPhotoWaitsForTheTeacherAndItsPosterDeletesIt() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		File photo = File.createTempFile("class", ".jpg");
		photo.deleteOnExit();
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		ClassStylePubllishActivity publish = Robolectric.buildActivity(ClassStylePubllishActivity.class).setup().get();
		ImageItem item = new ImageItem();
		item.setImagePath(photo.getPath());
		Bimp.tempSelectBitmapList.add(item);
		((EditText) publish.findViewById(R.id.et_content)).setText("运动会");
		publish.findViewById(R.id.activity_selectimg_send).performClick();
		toast("发布成功，等待老师审核...");

		MyClassStyleActivity mine = Robolectric.buildActivity(MyClassStyleActivity.class).setup().get();
		((ViewGroup) mine.findViewById(R.id.id_indicator)).getChildAt(1).performClick();
		MyClassStyleFragment waiting = (MyClassStyleFragment) mine.getSupportFragmentManager().getFragments().get(1);
		ListView list = ((PullToRefreshListView) waiting.getView().findViewById(R.id.listview)).getRefreshableView();
		ClassStyleBean posted = (ClassStyleBean) ListRows.atLeast(list, 1).getItem(0);
		assertEquals("运动会", posted.getPhotoname());
		assertEquals("0", posted.getCheck());
		ListRows.of(list).getView(0, null, list).findViewById(R.id.delete_linear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
		toast(mine.getString(R.string.suc_delete));
		assertEquals(0, ListRows.of(list).getCount());
	}

	@Test
	public void aPhotoTakenWithoutStorageOrAcrossARebuildIsKept() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		ActivityController<ClassStylePubllishActivity> screen = Robolectric.buildActivity(ClassStylePubllishActivity.class).setup();
		// no storage: the camera answers with its small picture
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		screen.get().photo();
		Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertEquals(1, Bimp.tempSelectBitmapList.size());

		// storage, and the screen rebuilt while the camera writes its file
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.get().photo();
		camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ClassStylePubllishActivity old = screen.get();
		screen.recreate();
		assertFalse(EventBus.getDefault().isRegistered(old));
		shot.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// the rebuild kept the first picture, and the new screen added the camera's file
		assertEquals(2, Bimp.tempSelectBitmapList.size());
		assertFalse(shot.exists());
		// leaving empties the selection
		screen.pause().stop().destroy();
	}

	@Test
	public void aParentWithNoChildYetIsToldThePhotoWasNotPublished() throws Exception {
		AppSession.registerAndLogin("13400134009", "pass1234");
		File photo = File.createTempFile("class", ".jpg");
		photo.deleteOnExit();
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		ActivityController<ClassStylePubllishActivity> screen = Robolectric.buildActivity(ClassStylePubllishActivity.class).setup();
		ClassStylePubllishActivity publish = screen.get();
		ImageItem item = new ImageItem();
		item.setImagePath(photo.getPath());
		Bimp.tempSelectBitmapList.add(item);
		((EditText) publish.findViewById(R.id.et_content)).setText("运动会");
		publish.findViewById(R.id.activity_selectimg_send).performClick();
		toast(publish.getString(R.string.operate_failed));
		assertFalse(publish.isFinishing());
		// leaving empties the selection
		screen.destroy();
	}
}

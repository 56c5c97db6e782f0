package com.norneren.client.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.ImageItem;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.home.activity.GrowthDairyActivity;
import com.norneren.client.home.activity.GrowthDairyActivityTest;

/**
 * Publishing a growth record with pictures, and what the publishing screen refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowupLogNewActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		Bimp.tempSelectBitmapList.clear();
	}

	/** The publishing screen of a record type, as the type's list screen starts it. */
	private static GrowupLogNewActivity open(String type) {
		Intent intent = new Intent(AppSession.app(), GrowupLogNewActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", "title");
		return Robolectric.buildActivity(GrowupLogNewActivity.class, intent).setup().get();
	}

	@Test
	public void aParentPublishesADiaryWithAPictureAndThePictureIsUploaded() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		byte[] bytes = new byte[30000];
		new Random(7).nextBytes(bytes);
		File picture = tmp.newFile("p.jpg");
		Files.write(picture.toPath(), bytes);
		// what the album leaves when a picture is picked
		ImageItem item = new ImageItem();
		item.setImagePath(picture.getPath());
		Bimp.tempSelectBitmapList.add(item);
		String text = "带着照片的日记";
		Intent detail = GrowthDairyActivityTest.publishAndOpen(text);
		ArrayList<String> files = detail.getStringArrayListExtra("files");
		assertEquals(1, files.size());
		assertTrue(files.get(0), files.get(0).startsWith("http://img.app.example/cicle/" + GrowthDairyActivityTest.PARENT));
		InputStream in = new URL(files.get(0)).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		assertArrayEquals(bytes, out.toByteArray());
	}

	@Test
	public void aRecordWithoutTextAndPictureOrAnHonourWithoutPictureIsRefused() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		GrowupLogNewActivity diary = open("0");
		diary.findViewById(R.id.activity_selectimg_send).performClick();
		assertEquals(diary.getString(R.string.content_and_pictures_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		GrowupLogNewActivity honour = open("1");
		((EditText) honour.findViewById(R.id.et_content)).setText("三好学生");
		honour.findViewById(R.id.activity_selectimg_send).performClick();
		assertEquals(honour.getString(R.string.release_honor_for_at_least_a_photo), ShadowToast.getTextOfLatestToast());
		assertFalse(diary.isFinishing() || honour.isFinishing());
	}

	@Test
	public void theChosenCircleLabelGoesWithTheRecord() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		final GrowupLogNewActivity log = open("0");
		AppSession.waitUntil("the labels", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(log.findViewById(R.id.show_label_linear)).contains("才艺展示|");
			}
		});
		assertTrue(texts(log.findViewById(R.id.show_label_linear)).startsWith("成长日记|亲子时光|"));
		// a text-only record goes as 成长日记 unless another label is chosen
		View talent = ((ViewGroup) ((ViewGroup) log.findViewById(R.id.show_label_linear)).getChildAt(0)).getChildAt(2);
		assertEquals("才艺展示|", texts(talent));
		talent.performClick();
		((EditText) log.findViewById(R.id.et_content)).setText("学会了一首新歌");
		log.findViewById(R.id.activity_selectimg_send).performClick();
		AppSession.waitUntil("the publishing", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return log.isFinishing();
			}
		});
		GrowthDairyActivity diary = GrowthDairyActivityTest.openDiary();
		ListView list = ((PullToRefreshListView) diary.findViewById(R.id.dairy_listview)).getRefreshableView();
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent detail = shadowOf(diary).getNextStartedActivity();
		assertEquals("学会了一首新歌", detail.getStringExtra("content"));
		assertEquals("3", detail.getStringExtra("label"));
	}

	/** The texts of the text views under a view, in order. */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}
}

package com.norneren.client.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import android.app.Activity;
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
import com.norneren.client.ui.GrowupLogNewActivity;
import com.norneren.client.util.Util;

/**
 * The honour and works lists: a record published from the list's own add button shows there.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthRecordListsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		Bimp.tempSelectBitmapList.clear();
	}

	/** A list screen, loaded. */
	private static <T extends Activity> T open(Class<T> screen) throws Exception {
		final T list = Robolectric.buildActivity(screen).setup().get();
		AppSession.waitUntil("the list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.findViewById(R.id.ly_loading).getVisibility() != View.VISIBLE;
			}
		});
		return list;
	}

	/** Publishes a text with a picture from the list's add button and hands the result back to the list. */
	private void publish(Activity list, int add, String type, String text) throws Exception {
		File picture = tmp.newFile();
		Files.write(picture.toPath(), new byte[] { 5, 6, 7 });
		ImageItem item = new ImageItem();
		item.setImagePath(picture.getPath());
		Bimp.tempSelectBitmapList.add(item);
		list.findViewById(add).performClick();
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(type, next.getStringExtra("type"));
		final GrowupLogNewActivity log = Robolectric.buildActivity(GrowupLogNewActivity.class, next).setup().get();
		((EditText) log.findViewById(R.id.et_content)).setText(text);
		log.findViewById(R.id.activity_selectimg_send).performClick();
		AppSession.waitUntil("the publishing", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return log.isFinishing();
			}
		});
		shadowOf(list).receiveResult(next, shadowOf(log).getResultCode(), shadowOf(log).getResultIntent());
	}

	/** The texts of the text views under a view. */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	@Test
	public void aParentPublishesAnHonourAndItShowsInTheHonourList() throws Exception {
		// the main tab shell takes the screen's size before any tab opens; the honour list's rows use it
		Util.setContextScreenVaules(AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD));
		final HonourActivity honours = open(HonourActivity.class);
		publish(honours, R.id.add_tv, "1", "三好学生奖状");
		AppSession.waitUntil("the new honour", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(honours.findViewById(R.id.multi_listview)).contains("三好学生奖状|");
			}
		});
		assertTrue(texts(open(HonourActivity.class).findViewById(R.id.multi_listview)).contains("三好学生奖状|"));
	}

	@Test
	public void aParentPublishesAWorkAndItShowsInTheWorksList() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		final HomeWorksActivity works = open(HomeWorksActivity.class);
		publish(works, R.id.show_menu_dialog_iv, "2", "纸折的小船");
		AppSession.waitUntil("the new work", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = ((PullToRefreshListView) works.findViewById(R.id.works_listview)).getRefreshableView();
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					b.append(texts(list.getAdapter().getView(i, null, list)));
				}
				return b.toString().contains("纸折的小船|");
			}
		});
	}
}

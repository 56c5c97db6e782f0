package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class DailyEnglishActivityTest {

	@Test
	public void aParentOpensTheNewestDailyEnglish() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		DailyEnglishActivity english = Robolectric.buildActivity(DailyEnglishActivity.class).setup().get();
		while (shadowOf(english).getNextStartedActivity() != null) {
		}
		final ListView list = ((PullToRefreshListView) english.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the sentences", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
			}
		});
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, list.getAdapter().getItemId(first));
		Intent next = shadowOf(english).getNextStartedActivity();
		assertEquals(DailyEnglishDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.service.example/pres/english/2802.mp3", next.getStringExtra("mp3url"));

		DailyEnglishDetailActivity detail = Robolectric.buildActivity(DailyEnglishDetailActivity.class, next).setup().get();
		assertEquals("Practice makes perfect.", ((TextView) detail.findViewById(R.id.tv_detail_en_title)).getText().toString());
		assertEquals("Practice makes perfect. Keep trying a little every day.",
				((TextView) detail.findViewById(R.id.tv_detail_content)).getText().toString());
		AppSession.waitUntil("the audio", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "音频加载完成".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// The player gets the downloaded file; Robolectric's player needs its length, as a device's decoder would read it.
		String clip = new File(detail.getExternalCacheDir(), "2802.mp3").getAbsolutePath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
		detail.findViewById(R.id.iv_play_or_pause).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals("00:01", ((TextView) detail.findViewById(R.id.tv_detail_play_time)).getText().toString());
		// played to its end: one tap plays it again from the start
		detail.findViewById(R.id.iv_play_or_pause).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertEquals("00:00", ((TextView) detail.findViewById(R.id.tv_detail_play_time)).getText().toString());
		assertEquals(R.drawable.img_button_notification_play_pause_grey,
				shadowOf(((ImageView) detail.findViewById(R.id.iv_play_or_pause)).getDrawable()).getCreatedFromResId());
	}
}

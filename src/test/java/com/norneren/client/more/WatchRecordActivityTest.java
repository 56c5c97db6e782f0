package com.norneren.client.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.home.activity.StudySpaceDetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class WatchRecordActivityTest {

	@Test
	public void aLessonPlayedShowsInTheHistoryUntilCleared() throws Exception {
		AppSession.login("13700137000", "111111");
		String url = "http://www.service.example/pres/study/3104.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(190000, 0));
		Intent play = new Intent().putExtra("playtype", "record").putExtra("url", url).putExtra("title", "三字经（一）")
				.putExtra("id", "3104");
		Robolectric.buildActivity(StudySpaceDetailsActivity.class, play).setup();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		AppSession.waitUntil("the play record", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
					if (l.msg.startsWith("上传播放记录=")) {
						return true;
					}
				}
				return false;
			}
		});

		final WatchRecordActivity history = Robolectric.buildActivity(WatchRecordActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) history.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the history", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 2;
			}
		});
		@SuppressWarnings("unchecked")
		HashMap<String, String> row = (HashMap<String, String>) list.getAdapter().getItem(1);
		assertEquals("三字经（一）", row.get("title"));
		list.performItemClick(null, 1, 0);
		Intent replay = shadowOf(history).getNextStartedActivity();
		assertEquals(StudySpaceDetailsActivity.class.getName(), replay.getComponent().getClassName());
		assertEquals(url, replay.getStringExtra("url"));

		history.findViewById(R.id.btn_clear).performClick();
		AppSession.waitUntil("the empty history", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return history.findViewById(R.id.empty_list_item).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(((PullToRefreshListView) history.findViewById(R.id.listview)).getVisibility() != View.VISIBLE);
	}
}

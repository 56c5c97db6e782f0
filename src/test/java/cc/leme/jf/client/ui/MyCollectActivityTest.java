package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.ParentDetailActivity;

/** Favourites (cmd 107): collected on the article page, listed on my favourites, taken out again. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

	private static void tapCollect(final ParentDetailActivity article, final String toast) throws Exception {
		article.findViewById(R.id.iv_collect).performClick();
		AppSession.waitUntil(toast, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static ListView favourites() throws Exception {
		final MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		final View empty = mine.findViewById(R.id.collect_empty);
		final ListView list = (ListView) mine.findViewById(R.id.collect_list);
		AppSession.waitUntil("my favourites", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() > 0 || empty.getVisibility() == View.VISIBLE;
			}
		});
		return list;
	}

	@Test
	public void aParentCollectsAnArticleAndFindsItInFavourites() throws Exception {
		AppSession.login("13900139000", "654321");
		Intent intent = new Intent().putExtra("id", "2201").putExtra("title", "如何培养孩子的阅读习惯")
				.putExtra("url", "http://www.service-host.example/article?id=2201").putExtra("image", "");
		ParentDetailActivity article = Robolectric.buildActivity(ParentDetailActivity.class, intent).setup().get();
		tapCollect(article, "收藏成功");
		ListView list = favourites();
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf((MyCollectActivity) list.getContext()).getNextStartedActivity();
		assertEquals("2201", opened.getStringExtra("id"));
		assertEquals("如何培养孩子的阅读习惯", opened.getStringExtra("title"));

		final ParentDetailActivity again = Robolectric.buildActivity(ParentDetailActivity.class, opened).setup().get();
		AppSession.waitUntil("the article's favourite state", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) again.findViewById(R.id.tv_people)).getText().length() > 0;
			}
		});
		tapCollect(again, "已取消收藏");
		assertEquals(0, favourites().getCount());
	}
}

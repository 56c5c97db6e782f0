package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import cc.leme.jf.client.model.QuickButtonBean;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.NewHomeActivity;
import com.norneren.client.util.QuickActivityConstants;

@RunWith(RobolectricTestRunner.class)
public class CampusActivity2Test {

	private GridView grid(final CampusActivity2 campus) throws Exception {
		final GridView grid = ((PullToRefreshGridView) campus.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		AppSession.waitUntil("the campus buttons", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter().getCount() > 0;
			}
		});
		return grid;
	}

	@Test
	public void eachCampusButtonOpensItsScreen() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		assertTrue(home.findViewById(R.id.btn_study).isShown());
		home.findViewById(R.id.btn_study).performClick();
		CampusActivity2 campus = Robolectric.buildActivity(CampusActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
		GridView grid = grid(campus);
		assertEquals(14, grid.getAdapter().getCount());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			String type = ((QuickButtonBean) grid.getAdapter().getItem(i)).getType();
			grid.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			View tile = grid.getChildAt(i - grid.getFirstVisiblePosition());
			assertTrue(type, tile.isShown());
			grid.performItemClick(tile, i, i);
			Intent next = shadowOf(campus).getNextStartedActivity();
			Class<?> screen = "23".equals(type) ? WebViewActivity.class : QuickActivityConstants.getActivityQuickMap().get(type);
			assertEquals(type, screen.getName(), next.getComponent().getClassName());
			if (type.matches("28|31|60")) {
				Activity opened = Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
				assertTrue(type, opened.getWindow().getDecorView().isShown() && !opened.isFinishing());
			}
		}
	}

	@Test
	public void aParentChoosesTheHomeShortcut() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		Intent intent = new Intent(AppSession.app(), CampusActivity2.class);
		intent.putExtra(CampusActivity2.SELECT_QUICK_REQUEST_DATA, AppSession.app().getString(R.string.quick_button_select));
		final CampusActivity2 campus = Robolectric.buildActivity(CampusActivity2.class, intent).setup().get();
		GridView grid = grid(campus);
		grid.performItemClick(null, 2, 2);
		AppSession.waitUntil("the choice", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return campus.isFinishing();
			}
		});
		assertEquals(2, shadowOf(campus).getResultCode());
		assertEquals("3", shadowOf(campus).getResultIntent().getStringExtra(CampusActivity2.SELECT_QUICK_REQUEST_DATA));
		assertEquals("成绩", shadowOf(campus).getResultIntent().getStringExtra(CampusActivity2.SELECT_QUICK_REQUEST_DATA_STR));
	}
}

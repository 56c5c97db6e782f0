package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.os.Looper;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;
import com.norneren.client.home.activity.NearbyActivity;
import com.norneren.client.ui.NewLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LeMeClientActivityTest {

	@After
	public void noFix() {
		System.clearProperty("baidu.location.latitude");
		System.clearProperty("baidu.location.longitude");
	}

	/** The home sends the phone's fix once; another parent there finds this parent nearby. */
	@Test
	public void theHomeSendsTheParentsPositionThatAnotherParentSeesNearby() throws Exception {
		System.setProperty("baidu.location.latitude", "39.9150");
		System.setProperty("baidu.location.longitude", "116.4040");
		NewLoginActivity login = AppSession.login("13600136000", "222222");
		Robolectric.buildActivity(LeMeClientActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		// the address is asked for a second after the first fix, and the upload follows it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppSession.waitUntil("the position stored", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("RefreshLocationHandle")) {
					if (l.msg.contains("\"code\"")) {
						return true;
					}
				}
				return false;
			}
		});

		System.setProperty("baidu.location.latitude", "39.9160");
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) nearby.findViewById(R.id.nearby_listview)).getRefreshableView();
		@SuppressWarnings("unchecked")
		HashMap<String, String> row = (HashMap<String, String>) ListRows.atLeast(list, 1).getItem(0);
		assertEquals("刘洋", row.get("username"));
		assertEquals("111", row.get("d"));
	}
}

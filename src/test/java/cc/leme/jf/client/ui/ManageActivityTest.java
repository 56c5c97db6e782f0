package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class ManageActivityTest {

	@Test
	public void aParentPutsTheCardToSleepAndWakesItUp() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		final TextView status = (TextView) manage.findViewById(R.id.manager_status);
		final String awake = "(" + manage.getString(R.string.internal_state_of_arousal) + ")";
		AppSession.waitUntil("the card's state", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return awake.equals(status.getText().toString());
			}
		});
		assertEquals("76%", ((TextView) manage.findViewById(R.id.tv_battery)).getText().toString());
		manage.findViewById(R.id.iv_status).performClick();
		waitForToast(manage.getString(R.string.Remote_sleep_success));

		ManageActivity again = Robolectric.buildActivity(ManageActivity.class).setup().get();
		final TextView shown = (TextView) again.findViewById(R.id.manager_status);
		final String dormant = "(" + manage.getString(R.string.Dormant_state) + ")";
		AppSession.waitUntil("the stored sleep", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dormant.equals(shown.getText().toString());
			}
		});
		again.findViewById(R.id.iv_status).performClick();
		waitForToast(manage.getString(R.string.Remote_wake_up_success));
	}

	@Test
	public void aParentSwitchesTheGpsOffAndOn() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		AppSession.waitUntil("the GPS state", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return manage.findViewById(R.id.gps_status).getTag() != null;
			}
		});
		manage.findViewById(R.id.gps_status).performClick();
		waitForToast("GPS" + manage.getString(R.string.Position_has_been_closed));
		manage.findViewById(R.id.gps_status).performClick();
		waitForToast("GPS" + manage.getString(R.string.Positioning_has_been_turned_on));
	}

	private static void waitForToast(final String text) throws Exception {
		AppSession.waitUntil("the toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}

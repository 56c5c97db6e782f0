package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.selmemex.band.service.BandBLEService;

@RunWith(RobolectricTestRunner.class)
public class NewHealthActivityTest {
	private Band band;

	/** The host binds BandBLEService as Android would. */
	@Before
	public void hostTheBandService() {
		Application app = RuntimeEnvironment.getApplication();
		band = new Band("E1:02:33:44:55:66", "Wristband");
		BandBLEService service = Robolectric.buildService(BandBLEService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BandBLEService.class),
				service.onBind(null));
	}

	private NewHealthActivity open() {
		MyHealthDeviceListActivity list = Robolectric.buildActivity(MyHealthDeviceListActivity.class).setup().get();
		list.findViewById(R.id.devicelist_xibanya).performClick();
		return Robolectric.buildActivity(NewHealthActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static String text(NewHealthActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The band's answer frame: 0xa0, group, length, payload, byte sum of group..payload, 0x55. */
	private static byte[] frame(int group, int... payload) {
		byte[] f = new byte[payload.length + 5];
		f[0] = (byte) 0xa0;
		f[1] = (byte) group;
		f[2] = (byte) payload.length;
		for (int i = 0; i < payload.length; i++) {
			f[3 + i] = (byte) payload[i];
		}
		for (int i = 1; i < payload.length + 3; i++) {
			f[payload.length + 3] += f[i];
		}
		f[payload.length + 4] = 0x55;
		return f;
	}

	private void waitFor(final String what, final int... head) throws Exception {
		AppSession.waitUntil(what, new Callable<Boolean>() {
			public Boolean call() {
				return band.got(head);
			}
		});
	}

	/** The picked band is found by the scan the app starts and accepts the connection. */
	private NewHealthActivity pickTheBand() throws Exception {
		NewHealthActivity health = open();
		health.findViewById(R.id.btn_synchis).performClick();
		health.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, band.device));
		AppSession.waitUntil("the list of bands found", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null
						&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_health) != null;
			}
		});
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_health)).performItemClick(0);
		return health;
	}

	@Test
	public void aParentBindsTheWristbandAndTodaysStepsShow() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final NewHealthActivity health = pickTheBand();
		AppSession.waitUntil("the scan for the band", new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
			}
		});
		band.advertise(shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback());
		band.accept();
		AppSession.waitUntil("the band bound", new Callable<Boolean>() {
			public Boolean call() {
				return text(health, R.id.tv_state).contains("E1:02:33:44:55:66");
			}
		});
		assertEquals(health.getString(R.string.has_bind) + "\r\nWristband\r\nE1:02:33:44:55:66", text(health, R.id.tv_state));

		health.findViewById(R.id.btn_start).performClick();
		waitFor("the count of days asked for", 0xf1, 0x07, 0x01, 0x02);
		band.answer(frame(0x07, 0x02, 7, 3));
		// from 9, 15 and 21 o'clock on: hourly steps of today, 100 each; a day ends at an hour of another day
		Calendar now = Calendar.getInstance();
		int yy = now.get(Calendar.YEAR) % 100, mm = now.get(Calendar.MONTH) + 1, dd = now.get(Calendar.DAY_OF_MONTH);
		int[] hours = { 9, 15, 21 };
		for (int hour : hours) {
			waitFor("the hours from " + hour, 0xf1, 0x07, 0x03, 0x03, 3, hour);
			int n = hour == 21 ? 1 : 6;
			for (int i = 0; i < n; i++) {
				band.answer(frame(0x07, 0x03, i, n + 1, yy, mm, dd, hour + i, 0, 100));
			}
			band.answer(frame(0x07, 0x03, n, n + 1, yy - 1, mm, dd, 0, 0, 100));
		}
		AppSession.waitUntil("today's steps", new Callable<Boolean>() {
			public Boolean call() {
				return text(health, R.id.nowsteps).equals("1300");
			}
		});
		assertEquals("13.0%", text(health, R.id.todayrate));
		assertEquals("0.99", text(health, R.id.distance));
		assertEquals("41", text(health, R.id.caroe));
	}

	@Test
	public void withoutABandStartAsksToBindOne() {
		NewHealthActivity health = open();
		health.findViewById(R.id.btn_start).performClick();
		assertEquals(health.getString(R.string.please_bind_bracelet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBandThatIsNotInRangeIsNotBound() throws Exception {
		final NewHealthActivity health = pickTheBand();
		AppSession.waitUntil("the scan to time out", new Callable<Boolean>() {
			public Boolean call() {
				return health.getString(R.string.fail_bind_bluetooth).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(false, band.connecting());
	}
	private View settings(NewHealthActivity health) {
		health.findViewById(R.id.btn_rank).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) health.getSupportFragmentManager().findFragmentByTag("HealthySettingDialog")).getView();
	}

	@Test
	public void aParentSetsHeightWeightAndGoalAndTheyAreKept() {
		NewHealthActivity health = open();
		View dialog = settings(health);
		((EditText) dialog.findViewById(R.id.healthy_height)).setText("150");
		((EditText) dialog.findViewById(R.id.healthy_weight)).setText("42");
		((EditText) dialog.findViewById(R.id.healthy_steps)).setText("8000");
		dialog.findViewById(R.id.healthy_save).performClick();
		assertEquals(health.getString(R.string.save_information_successfully), ShadowToast.getTextOfLatestToast());

		View again = settings(open());
		assertEquals("150.0", ((EditText) again.findViewById(R.id.healthy_height)).getText().toString());
		assertEquals("42.0", ((EditText) again.findViewById(R.id.healthy_weight)).getText().toString());
		assertEquals("8000", ((EditText) again.findViewById(R.id.healthy_steps)).getText().toString());
	}
}

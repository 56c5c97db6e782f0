package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.solmeLia.lib.bluetooth.YHService;
import com.solmeLia.lib.tools.SystemData;
import com.solmeLia.lib.tools.YHApplication;

@RunWith(RobolectricTestRunner.class)
public class MyXStyleActivityTest {
	private Band band;

	/** A fresh process with BLE; the host binds YHService as Android would. */
	@Before
	public void hostTheBandService() {
		YHApplication.bind = false;
		YHApplication.mDevice = null;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		band = new Band("D0:39:72:AA:00:17", "X-Style");
		YHService service = Robolectric.buildService(YHService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, YHService.class),
				service.onBind(null));
	}

	private MyXStyleActivity open() {
		MyHealthDeviceListActivity list = Robolectric.buildActivity(MyHealthDeviceListActivity.class).setup().get();
		list.findViewById(R.id.devicelist_xstyle).performClick();
		return Robolectric.buildActivity(MyXStyleActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static String text(MyXStyleActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The parent searches, picks the band in the list, and the service connects to it. */
	private MyXStyleActivity bindTheBand() throws Exception {
		MyXStyleActivity xstyle = open();
		xstyle.findViewById(R.id.btn_synchis).performClick();
		band.advertise(shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback());
		AppSession.waitUntil("the list of bands found", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null
						&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_health) != null;
			}
		});
		ListView found = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_health);
		shadowOf(found).performItemClick(0);
		// the service scans for the band picked and connects to it
		band.advertise(shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback());
		AppSession.waitUntil("the app connecting to the band", new Callable<Boolean>() {
			public Boolean call() {
				return band.connecting();
			}
		});
		band.accept();
		return xstyle;
	}

	private void waitFor(final String what, final int... head) throws Exception {
		AppSession.waitUntil(what, new Callable<Boolean>() {
			public Boolean call() {
				return band.got(head);
			}
		});
	}

	@Test
	public void aParentBindsTheXStyleBandAndTodaysStepsShow() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final MyXStyleActivity xstyle = bindTheBand();
		xstyle.findViewById(R.id.btn_start).performClick();
		waitFor("the day's data asked for", 0xf1, 0x01, 0x02, 0x00, 0x00);
		// 5678 steps, 2500 calories, 4200 distance, 4500 s of activity
		byte[] day = { (byte) 0xa0, 0x01, 0x0f, 0x00, 0x16, 0x2e, 0x00, 0x09, (byte) 0xc4, 0x00, 0x10, 0x68, 0x11,
				(byte) 0x94, 0, 0, 0, 0, 0, 0x55 };
		for (int i = 1; i < 18; i++) {
			day[18] += day[i];
		}
		band.answer(day);
		AppSession.waitUntil("today's steps", new Callable<Boolean>() {
			public Boolean call() {
				return text(xstyle, R.id.nowsteps).equals("5678");
			}
		});
		assertEquals("2.5", text(xstyle, R.id.caroe));
		assertEquals("4.2", text(xstyle, R.id.distance));
		assertEquals("01:15", text(xstyle, R.id.sporttime));
		assertEquals("56.7%", text(xstyle, R.id.todayrate));
		assertEquals(xstyle.getString(R.string.has_bind) + "\r\nX-Style\r\nD0:39:72:AA:00:17", text(xstyle, R.id.tv_state));
		assertEquals("D0:39:72:AA:00:17", AppSession.app().getSharedPreferencesValues(AppSession.PARENT + "blemac", ""));
	}

	@Test
	public void aParentUnbindsTheBandByItsIcon() throws Exception {
		MyXStyleActivity xstyle = bindTheBand();
		xstyle.findViewById(R.id.bluetoothflag).performClick();
		assertEquals(xstyle.getString(R.string.device_disconnect), ShadowToast.getTextOfLatestToast());
		assertEquals(xstyle.getString(R.string.device_bind_history) + "\r\nX-Style\r\nD0:39:72:AA:00:17",
				text(xstyle, R.id.tv_state));
		assertEquals(false, YHApplication.bind);
	}

	@Test
	public void withoutABandPickedStartAsksToBindOne() {
		MyXStyleActivity xstyle = open();
		xstyle.findViewById(R.id.btn_start).performClick();
		assertEquals(xstyle.getString(R.string.please_bind_bracelet), ShadowToast.getTextOfLatestToast());
	}
	@Test
	public void aTextMessageIsRemindedOnTheBoundBand() throws Exception {
		bindTheBand();
		SystemData.saveIncomingMessage(true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		waitFor("the message reminder", 0xf1, 0x05, 0x01, 0x82);
	}

	@Test
	public void withMessageRemindersOffTheBandIsLeftAlone() throws Exception {
		bindTheBand();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, band.got(0xf1, 0x05));
	}
	@Test
	public void anIncomingCallRingsOnTheBoundBand() throws Exception {
		bindTheBand();
		SystemData.saveIncomingTelegram(true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
		waitFor("the call reminder", 0xf1, 0x05, 0x01, 0x81);
	}
}

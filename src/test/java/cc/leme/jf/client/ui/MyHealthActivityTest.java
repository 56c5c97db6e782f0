package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.base.BLEService;
import com.ixreno.base.ServiceManager;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class MyHealthActivityTest {
	private Band band;

	/** A fresh process: no band service and no band yet; the host binds BLEService as Android would. */
	@Before
	public void hostTheBandService() {
		ServiceManager.getInstance().mService = null;
		ServiceManager.mDevice = null;
		Application app = RuntimeEnvironment.getApplication();
		band = new Band("C4:7C:8D:6A:11:22", "Band");
		BLEService service = Robolectric.buildService(BLEService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
				service.onBind(null));
	}

	private static byte[] frame(int... bytes) {
		byte[] value = new byte[16];
		for (int i = 0; i < bytes.length; i++) {
			value[i] = (byte) bytes[i];
			value[15] += value[i];
		}
		return value;
	}

	private MyHealthActivity open() {
		MyHealthDeviceListActivity list = Robolectric.buildActivity(MyHealthDeviceListActivity.class).setup().get();
		list.findViewById(R.id.devicelist_mixin).performClick();
		return Robolectric.buildActivity(MyHealthActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void waitForConnectGatt() throws Exception {
		AppSession.waitUntil("the app connecting to the band", new Callable<Boolean>() {
			public Boolean call() {
				return band.connecting();
			}
		});
		band.accept();
	}

	private void waitForFrame(final int cmd) throws Exception {
		AppSession.waitUntil("command " + cmd + " written to the band", new Callable<Boolean>() {
			public Boolean call() {
				return band.got(cmd);
			}
		});
	}

	@Test
	public void aParentFindsTheBandConnectsAndTodaysStepsShow() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final MyHealthActivity health = open();
		health.findViewById(R.id.btn_synchis).performClick();
		assertEquals(health.getString(R.string.search_bracelet), ShadowToast.getTextOfLatestToast());
		band.advertise(shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback());
		AppSession.waitUntil("the list of bands found", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null
						&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_health) != null;
			}
		});
		ListView found = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_health);
		shadowOf(found).populateItems();
		assertEquals("Band\r\nC4:7C:8D:6A:11:22",
				((TextView) found.getChildAt(0).findViewById(R.id.devicename)).getText().toString());
		shadowOf(found).performItemClick(0);
		waitForConnectGatt();
		waitForFrame(0x09);
		assertTrue(band.got(0x01) && band.got(0x4B));

		// the goal the band keeps is 8000; today 7500 steps, 75 minutes, 25.0 kcal and 5.30 km
		band.answer(frame(0x4B, 0x00, 0x1F, 0x40));
		band.answer(frame(0x09, 0, 0x26, 0x12, 0x14, 0x00, 0x1D, 0x4C, 0x00, 75, 0x00, 250, 0x00, 53, 93));
		AppSession.waitUntil("today's steps", new Callable<Boolean>() {
			public Boolean call() {
				return text(health, R.id.nowsteps).equals("7500");
			}
		});
		assertEquals("93%", text(health, R.id.todayrate));
		assertEquals("01:15", text(health, R.id.sporttime));
		assertEquals("25.0", text(health, R.id.caroe));
		assertEquals("5.30", text(health, R.id.distance));
		assertEquals(health.getString(R.string.has_bind_, "\r\n", "C4:7C:8D:6A:11:22"), text(health, R.id.tv_state));
		// the band is kept for the next visit, and today's values for the upload
		assertEquals("C4:7C:8D:6A:11:22", AppSession.app().getSharedPreferencesValues(AppSession.PARENT + "blemac", ""));
		assertEquals("8000", AppSession.app().getSharedPreferencesValues(AppSession.PARENT + "gaolsteps", ""));
		assertEquals("7500", AppSession.app().getSharedPreferencesValues("HEALTH_STEP", ""));
	}

	@Test
	public void withoutABoundBandStartAsksToBindOne() {
		MyHealthActivity health = open();
		health.findViewById(R.id.btn_start).performClick();
		assertEquals(health.getString(R.string.please_bind_bracelet), ShadowToast.getTextOfLatestToast());
		assertEquals(false, band.connecting());
	}

	@Test
	public void bluetoothOffIsAskedToBeTurnedOnAndARefusalIsTold() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MyHealthActivity health = open();
		Intent ask = shadowOf(health).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(health).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals(health.getString(R.string.fail_open_bluetooth), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSavedBandIsReconnectedWithoutAScanAndARefusedGoalIsTold() throws Exception {
		AppSession.app().setSharedPreferencesValues(AppSession.app().getCid() + "blemac", "C4:7C:8D:6A:11:22");
		final MyHealthActivity health = open();
		health.findViewById(R.id.bluetoothflag).performClick();
		waitForConnectGatt();
		waitForFrame(0x4B);
		band.answer(frame(0x4B | 0x80));
		AppSession.waitUntil("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return health.getString(R.string.fail_get_target_steps).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
	}
	@Test
	public void aBandThatDropsIsToldAndStartConnectsAgain() throws Exception {
		AppSession.app().setSharedPreferencesValues(AppSession.app().getCid() + "blemac", "C4:7C:8D:6A:11:22");
		final MyHealthActivity health = open();
		health.findViewById(R.id.btn_start).performClick();
		waitForConnectGatt();
		waitForFrame(0x09);
		band.drop();
		AppSession.waitUntil("the drop told", new Callable<Boolean>() {
			public Boolean call() {
				return ("Band" + health.getString(R.string.disconnected_bracelet)).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		health.findViewById(R.id.btn_start).performClick();
		assertEquals(2, shadowOf(band.device).getBluetoothGatts().size());
	}

	private SportActivity sportRecords() throws Exception {
		MyHealthActivity health = open();
		health.findViewById(R.id.Rank).performClick();
		final SportActivity sport = Robolectric.buildActivity(SportActivity.class,
				shadowOf(health).getNextStartedActivity()).setup().get();
		AppSession.waitUntil("the sport records", new Callable<Boolean>() {
			public Boolean call() {
				return sport.infoRows != null;
			}
		});
		return sport;
	}

	@Test
	public void theChildsSportRecordsOpenFromTheBandScreen() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		SportActivity sport = sportRecords();
		assertEquals(2, sport.infoRows.size());
		assertEquals("2800", sport.infoRows.get(0).get("content1"));
		assertEquals("3200", sport.infoRows.get(1).get("content1"));
		assertEquals("李小明", sport.infoRows.get(1).get("nickname"));
		ListView list = (ListView) sport.findViewById(R.id.listview);
		assertEquals("运动距离(米)：1900", ListRows.text(list, 0, R.id.tv_content2));
		assertEquals("运动速度(米/小时)：3300", ListRows.text(list, 0, R.id.tv_content3));
		assertEquals(View.VISIBLE, sport.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void aChildWithoutSportRecordsIsToldSo() throws Exception {
		AppSession.login("13900139000", "654321");
		SportActivity sport = sportRecords();
		assertEquals(0, sport.infoRows.size());
		assertEquals("抱歉，没有查询到数据", text(sport, R.id.empty_text));
		assertEquals(View.VISIBLE, sport.findViewById(R.id.empty_list_item).getVisibility());
	}
}

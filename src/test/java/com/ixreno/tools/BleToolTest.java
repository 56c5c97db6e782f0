package com.ixreno.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.os.Looper;

import com.ixreno.base.BLEService;
import com.ixreno.base.BleController;
import com.ixreno.base.ResolveData;
import com.ixreno.base.ServiceManager;
import com.ixreno.entity.ClocKDate;
import com.ixreno.entity.ShowData;
import com.ixreno.interfaces.OnBlelistener;

@RunWith(RobolectricTestRunner.class)
public class BleToolTest {
	private final LinkedBlockingQueue<byte[]> sent = new LinkedBlockingQueue<byte[]>();
	private final List<Object[]> answers = new ArrayList<Object[]>();
	private BleTool tool;

	@Before
	public void bindTheServiceAndAListener() {
		Application app = RuntimeEnvironment.getApplication();
		BLEService service = Robolectric.buildService(BLEService.class).create().get();
		// the band is the test: every command the service would write is kept here
		service.mBleController = new BleController(app, BluetoothAdapter.getDefaultAdapter()) {
			public synchronized void execute(byte[] value) {
				sent.add(value);
			}
			protected void onDeviceFound(BluetoothDevice device, int rssi) {
			}
			protected void onReady(BluetoothDevice device) {
			}
			protected void onLost(BluetoothDevice device) {
			}
			protected void onReceive(byte[] value) {
			}
		};
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
				service.onBind(null));
		tool = new BleTool(app);
		shadowOf(Looper.getMainLooper()).idle();
		ServiceManager.mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		tool.setBleListener((OnBlelistener) Proxy.newProxyInstance(OnBlelistener.class.getClassLoader(),
				new Class[] { OnBlelistener.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						answers.add(new Object[] { method.getName(), args[0], args.length > 1 ? args[1] : null });
						return null;
					}
				}));
	}

	/** 16 bytes: the given ones, zeros, and the byte sum of bytes 0..14 last */
	private static byte[] frame(int... bytes) {
		byte[] value = new byte[16];
		for (int i = 0; i < bytes.length; i++) {
			value[i] = (byte) bytes[i];
		}
		for (int i = 0; i < 15; i++) {
			value[15] += value[i];
		}
		return value;
	}

	@Test
	public void dayDataJoinsTheSportAndSleepAnswers() throws Exception {
		tool.getSyncDataForDay(1);
		byte[] sport = sent.poll(5, TimeUnit.SECONDS);
		assertArrayEquals(frame(0x07, 1), sport);

		// 2024-05-17: 10000 steps, 60 minutes, 30.0 kcal, 10.0 distance
		ResolveData.DecodeRecvData(frame(0x07, 1, 0x24, 0x05, 0x17, 0x00, 0x27, 0x10, 0x00, 60, 0x01, 0x2C, 0x00, 100));
		byte[] sleep = sent.poll(5, TimeUnit.SECONDS);
		assertArrayEquals(frame(0x43, 1), sleep);

		// four deep and four light quarter-hours in the first frame, the rest awake
		ResolveData.DecodeRecvData(frame(0x43, 1, 0, 2, 2, 2, 2, 1, 1, 1, 1));
		for (int i = 1; i < 8; i++) {
			assertEquals(0, answers.size());
			ResolveData.DecodeRecvData(frame(0x43, 1, i));
		}
		assertEquals(1, answers.size());
		assertEquals("returnBleAllDataForDay", answers.get(0)[0]);
		assertEquals(0, answers.get(0)[1]);
		ShowData sd = (ShowData) answers.get(0)[2];
		assertEquals(2024, sd.year);
		assertEquals(5, sd.month);
		assertEquals(17, sd.day);
		assertEquals(1, sd.dayspadd);
		assertEquals(10000, sd.steps);
		assertEquals(60, sd.activityTime);
		assertEquals(3000, sd.calories);
		assertEquals(1000, sd.distance);
		assertEquals(120, sd.sleepTime);
		assertEquals(60, sd.depthsleeptime);
		assertEquals(60, sd.shallowsleeptime);
		assertEquals(50, sd.value);
	}

	@Test
	public void aBandLostBeforeTheSleepRequestIsToldOnTheScreen() throws Exception {
		tool.getSyncDataForDay(1);
		assertArrayEquals(frame(0x07, 1), sent.poll(5, TimeUnit.SECONDS));
		ServiceManager.mDevice = null;
		// the sport answer starts the thread that asks for the sleep data
		ResolveData.DecodeRecvData(frame(0x07, 1, 0x24, 0x05, 0x17, 0x00, 0x27, 0x10, 0x00, 60, 0x01, 0x2C, 0x00, 100));
		for (int i = 0; i < 50 && !BleTool.string3.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(BleTool.string3, ShadowToast.getTextOfLatestToast());
		assertNull(sent.poll());
	}

	@Test
	public void aLongBandNameIsCutToFourteenCharacters() {
		tool.setDeviceName("ABCDEFGHIJKLMNOP");
		assertArrayEquals(frame(0x3d, 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N'), sent.poll());
	}

	@Test
	public void aClockReadBackMatchesWhatWasSetAndBadFramesAreDropped() throws Exception {
		ClocKDate cd = new ClocKDate();
		cd.number = 2;
		cd.type = 1;
		cd.hour = 23;
		cd.minute = 59;
		cd.weeks = new int[] { 1, 0, 1, 0, 1, 0, 0 };
		tool.setClock(cd);
		byte[] set = sent.poll(5, TimeUnit.SECONDS);
		assertEquals(0x23, set[0]);

		// the band answers getClock (0x24) in the layout of setClock
		byte[] read = set.clone();
		read[0] = 0x24;
		read[15] += 0x24 - 0x23;
		byte[] broken = read.clone();
		broken[15]++;
		ResolveData.DecodeRecvData(broken);
		assertEquals(0, answers.size());

		ResolveData.DecodeRecvData(read);
		ClocKDate back = (ClocKDate) answers.get(0)[2];
		assertEquals(0, answers.get(0)[1]);
		assertEquals(2, back.number);
		assertEquals(1, back.type);
		assertEquals(23, back.hour);
		assertEquals(59, back.minute);
		assertEquals(1, back.weeks[4]);
		assertEquals(0, back.weeks[5]);

		// bit 7 of the opcode: the band has no such alarm
		ResolveData.DecodeRecvData(frame(0x24 | 0x80, 3));
		assertEquals(1, answers.get(1)[1]);
		assertNull(answers.get(1)[2]);
	}
}

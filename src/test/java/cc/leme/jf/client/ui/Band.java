package cc.leme.jf.client.ui;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.solmeLia.lib.bluetooth.YHService;

/**
 * A band for the tests of the health screens, on Robolectric's Bluetooth shadows: it answers the
 * app's connectGatt with the service the band code looks for, keeps every frame the app writes and
 * notifies the frames a test gives, as a band's receive characteristic does.
 */
class Band {
	final BluetoothDevice device;
	final List<byte[]> written = new CopyOnWriteArrayList<byte[]>();
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private final BluetoothGattCharacteristic receive = new BluetoothGattCharacteristic(YHService.YH_RECEIVE_UUID,
			BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

	Band(String mac, String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName(name);
	}

	/** The band comes into range of the scan the app started with this callback. */
	void advertise(BluetoothAdapter.LeScanCallback scan) {
		scan.onLeScan(device, -50, new byte[0]);
	}

	boolean connecting() {
		return !shadowOf(device).getBluetoothGatts().isEmpty();
	}

	/** Accepts the app's last connectGatt: the link comes up and the band's service is found. */
	void accept() {
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService service = new BluetoothGattService(YHService.YH_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(YHService.YH_SEND_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		service.addCharacteristic(new BluetoothGattCharacteristic(YHService.YH_USERC_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		receive.addDescriptor(new BluetoothGattDescriptor(YHService.CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(receive);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(receive);
		app = shadowOf(gatt).getGattCallback();
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(g, d, status);
			}

			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				written.add(c.getValue().clone());
				app.onCharacteristicWrite(g, c, status);
			}
		});
		shadowOf(gatt).notifyConnection(device.getAddress());
	}

	/** The band goes out of range. */
	void drop() {
		shadowOf(gatt).notifyDisconnection(device.getAddress());
	}

	/** The app has written a frame that begins with these bytes. */
	boolean got(int... head) {
		for (byte[] w : written) {
			boolean same = w.length >= head.length;
			for (int i = 0; same && i < head.length; i++) {
				same = w[i] == (byte) head[i];
			}
			if (same) {
				return true;
			}
		}
		return false;
	}

	/** The band notifies a frame on its receive characteristic. */
	void answer(byte[] frame) {
		receive.setValue(frame);
		app.onCharacteristicChanged(gatt, receive);
	}
}

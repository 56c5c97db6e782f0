/*
 * Drives one BLE GATT connection for YHService. Scanning reports each found device to
 * YHService.mDeviceListHandler, and connect opens a GATT link whose callback discovers services
 * and reports state to mActivityHandler. Incoming notifications are passed to
 * ResolveData.DecodeRecvData. A write by index is two-step: the method stores the target
 * characteristic and payload in the static mCharac and value, then enables notifications by
 * writing the client-config descriptor. When that descriptor write succeeds, onDescriptorWrite
 * posts message 0 to the static handler, which then writes the stored payload. The GATT object and
 * the pending write are static, so all instances share them.
 */
package com.solmeLia.lib.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solmeLia.lib.tools.YHApplication;
import com.ui.ResolveData;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class AndroidBleController extends BleController {

	private BluetoothAdapter mBtAdapter;
	private BluetoothManager mBluetoothManager;
	private BluetoothGattCallback mGattCallBack;
	/**
	 * Static, so connect and disconnect on any instance replace or close the same link, and the
	 * static handler writes through it.
	 */
	private static BluetoothGatt mGatt = null;
	private Thread mCurrentTask;

	private Handler mHandler;
	/**
	 * Pending write target and payload; the write methods set them and handler message 0 consumes
	 * them.
	 */
	public static BluetoothGattCharacteristic mCharac;
	public static byte []value;
	public static boolean isRead;//是否读取而来
	/**
	 * Created at class load with no Looper argument, so it is bound to the looper of the thread
	 * that first loads this class.
	 */
	public static Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			if(msg.what==0){
				// With no pending characteristic or payload, it sends message 31 to the activity
				// handler instead of writing.
				if(mCharac==null||value==null){
					Message.obtain(YHService.mActivityHandler, 31).sendToTarget();
					return;
				}
				// The value is put on the characteristic even when mGatt is null; in that case
				// nothing is sent.
				mCharac.setValue(value);
				if(mGatt==null){
					return;
				}
				mGatt.writeCharacteristic(mCharac);
			}
			super.handleMessage(msg);
		};
	};
	
	private BluetoothAdapter.LeScanCallback mLeScanCallback = 
	        new BluetoothAdapter.LeScanCallback() {
	    @Override
	    public void onLeScan(final BluetoothDevice device, final int rssi,
	            byte[] scanRecord) {
	    	String name=device.getName();
	    	System.out.println(name+"NAME");
	         // A device is passed on only when checkIfBroadcastMode returns false; the message
	         // carries the RSSI and the device parcel.
	         if (!checkIfBroadcastMode(scanRecord)) {
			     Bundle data = new Bundle();
				 Message msg = Message.obtain(YHService.mDeviceListHandler, 5);
				 data.putInt("RSSI", rssi);
				 data.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
				 msg.setData(data);
				 msg.sendToTarget();            
			}
	    	// Once more than 8000 ms have passed since YHApplication.currentTime without a bond,
	    	// every further scan result sends message 30; for example, currentTime 1000 and now
	    	// 9500 gives 8500 > 8000. The check runs only when a result arrives.
	    	if((int)System.currentTimeMillis()-YHApplication.currentTime>8000&&!YHApplication.bind){
	    		Message.obtain(YHService.mDeviceListHandler, 30).sendToTarget();
	    	   System.out.println(YHApplication.currentTime+8000<(int)System.currentTimeMillis());
	    	   System.out.println("超时了androidble");
	    	}
	    }
	};
	
	public AndroidBleController(YHService bleService) {
		super(bleService);
		Log.d("=====", "AndroidBleController-------------->");
		mHandler = new Handler();

		// mBtAdapter is still null for a new instance, so this branch always runs.
		if (mBtAdapter == null) {
			mBluetoothManager = (BluetoothManager) bleService
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBtAdapter = mBluetoothManager.getAdapter();

			if (mBtAdapter == null) {
				Log.e("=====", "AndroidBleController BluetoothAdapter is null.");
			}
		}
	}

	@Override
	public void connect(BluetoothDevice d, boolean autoConnect) {
		// Any previous link is closed first, so only one GATT connection is held.
		if(mGatt!=null){
			mGatt.disconnect();
			mGatt.close();
			mGatt=null;
		}
		mGattCallBack = new MyBluetoothGattCallback();
		mGatt = d.connectGatt(mBleService, autoConnect, mGattCallBack);
		// The flag is set when the attempt starts, before onConnectionStateChange confirms it.
		YHApplication.isBluetoothConnection = true;
	}

	@Override
	public void disconnect(BluetoothDevice d) {
		// Does nothing when no link exists; otherwise it closes the link and resets the service
		// status, connection flag, loading progress and current device.
		if(mGatt!=null){
			mGatt.disconnect();
			mGatt.close();
			YHApplication.getInstance().mService.mStatus = 0;
			mGatt=null;
			mGattCallBack=null;
			YHApplication.isBluetoothConnection = false;
			YHApplication.closeLoadingProgress();
			YHApplication.mDevice = null;
		}
	}

	@Override
	public void close() {

	}

	@Override
	public void scan(boolean enable) {
		// isScaning on the service keeps start and stop paired, so repeated calls with the same
		// flag do nothing.
		if (enable && !mBleService.isScaning) {
			mBtAdapter.startLeScan(mLeScanCallback);
			mBleService.isScaning = true;
		} else if (!enable && mBleService.isScaning) {
			mBtAdapter.stopLeScan(mLeScanCallback);
			mBleService.isScaning = false;
		}
	}

	@Override
	public void removeBond(BluetoothDevice device) {

	}

	@Override
	public boolean isBLEDevice(BluetoothDevice device) {
		return false;
	}

	@Override
	public void discoverServices() {
		// Needs a live mGatt; the connected callback calls it only after assigning mGatt.
		mGatt.discoverServices();
	}

	
	//打开通知
	@Override
	public void ableYHNotification(UUID uService, UUID uCharac) {
		 Log.i("=====", "enableNotification ");
		//设置这个属性就可以接受第一次连接成功时候的回调，所有的数据接收都在onCharacteristicChanged里面处理了
		 BluetoothGattService mainService = mGatt.getService(uService);
         if (mainService == null) {
             Log.e("=====", "service not found!");
             return;
         }    
         BluetoothGattCharacteristic mainCharac = mainService.getCharacteristic(YHService.YH_RECEIVE_UUID);
         if (mainCharac == null) {
             Log.e("=====", "charateristic not found!");
             return;
         }
             System.out.println("来了");
	     // setCharacteristicNotification only enables local delivery; the band starts sending once
	     // the CCC descriptor below is written.
	     if (mGatt.setCharacteristicNotification(mainCharac, true)) 
	     {
	         List<BluetoothGattDescriptor> list = mainCharac.getDescriptors();    
	            for (BluetoothGattDescriptor Descriptor : list) 
	          { 
	                 System.out.println("Descriptor"+Descriptor.getUuid().toString()+"222222222222222");
	             }    
	            
	           if(list.size()==0){
	            	System.out.println("list没有值");
	            }
	            System.out.println("来了1");
	                         // 获取本地默认的notification descriptor 
	            BluetoothGattDescriptor clientConfig =mainCharac.getDescriptor(YHService.CCC);
	         if (clientConfig != null) 
	           {
	            // 启动通知的服务器监听  
	               clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	               // The result arrives in onDescriptorWrite, which on success triggers the
	               // pending characteristic write; if the CCC descriptor is missing, nothing
	               // further happens.
	               mGatt.writeDescriptor(clientConfig);
		            System.out.println("来了2");
	          }
	    } 
	}
	@Override
	public void disableNotification(UUID uService, UUID uCharac,BluetoothDevice dev) {
		 Log.i("=====", "disableNotification ");
		 // Uses the fixed YH_SERVICE and YH_RECEIVE_UUID rather than the parameters.
		 BluetoothGattService mainService = mGatt.getService(YHService.YH_SERVICE);
		 if (mainService == null) {
		     Log.e("=====", "service not found!");
		     return;
		 }    
		 BluetoothGattCharacteristic mainCharac = mainService.getCharacteristic(YHService.YH_RECEIVE_UUID);
		 if (mainCharac == null) {
		     Log.e("=====", "charateristic not found!");
		     return;
		 }   
		 
		 if (mGatt.setCharacteristicNotification(mainCharac, false)) 
		 {         
			 BluetoothGattDescriptor clientConfig = mainCharac.getDescriptor(YHService.CCC);
		     if (clientConfig != null) 
		     {
		               clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		               mGatt.writeDescriptor(clientConfig);
		     }         
		 }
	}

	@Override
	public void writeDataToPedometer(UUID uService, UUID uCharac, int index) {
		if (mGatt != null) {
			System.out.println("UUID uService="+uService);
			BluetoothGattService mHRP = mGatt.getService(uService);
			if (mHRP == null) {
				Log.e("====", "HRP service not found!");
				
				 // The same lookup is retried once, immediately, before giving up.
				 mHRP = mGatt.getService(uService);
				if (mHRP == null) {
					Log.e("====", "HRP service not found!");
					return;
				}
			}
			{
			List<BluetoothGattCharacteristic> lists = mHRP.getCharacteristics();
			for (BluetoothGattCharacteristic list : lists) { 
				Log.v("cuid", list.getUuid().toString());
			 }
			// Stored in the static fields rather than written now; the write happens only after
			// the descriptor write succeeds.
			mCharac = mHRP.getCharacteristic(uCharac);
			if (mCharac == null) {
				Log.e("====","HEART RATE Copntrol Point charateristic not found!");
				return;
			}
			// TransmitData.sendData turns the command index into the payload bytes.
			value=TransmitData.sendData(index);
			   ableYHNotification(uService, uCharac);
			}
		}

	}
	@Override
	public void writeDataToPedometer(UUID uService, UUID uCharac, byte[] value) {
		if (mGatt != null) {
			BluetoothGattService mHRP = mGatt.getService(uService);
			if (mHRP == null) {
				Log.e("====", "HRP service not found!");
				return;
			}else{
			List<BluetoothGattCharacteristic> lists = mHRP.getCharacteristics();
			for (BluetoothGattCharacteristic list : lists) { 
				System.out.println(list.getUuid().toString()+"cuuid");
			 }
			// This local characteristic leaves the static pending fields unchanged, yet the
			// descriptor write started by ableYHNotification still posts message 0, which writes
			// whatever those fields hold.
			BluetoothGattCharacteristic mCharac =mHRP.getCharacteristic(uCharac);
			if (mCharac == null) {
				Log.e("====","HEART RATE Copntrol Point charateristic not found!");
				return;
			}
			   ableYHNotification(uService, uCharac);
			mCharac.setValue(value);
			try {
				// Blocks the calling thread for 2 seconds between enabling notifications and
				// writing.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mGatt.writeCharacteristic(mCharac);
			}
		}

	}
	@Override
	public void writeSomedayData(UUID uService, UUID uCharac,
			BluetoothDevice mDevice, byte index) {
		if (mGatt != null) {
			    BluetoothGattService mHRP = mGatt.getService(uService);
			if (mHRP == null) {
				Log.e("====", "HRP service not found!");
				return;
			}else{
				Log.v(" mHRP", mHRP.toString());
			mCharac =  mHRP.getCharacteristic(uCharac);
			if (mCharac == null) {
				Log.e("====","HEART RATE Copntrol Point charateristic not found!");
				return;
			}else{
				Log.v("BluetoothGattCharacteristic", mCharac.toString());
			// Only the listed indexes refresh value; for any other, such as 2, value keeps the
			// previous payload, and the descriptor-triggered write sends that.
			switch (index) {
			case 0:
				value=TransmitData.sendData(index);
				break;
			case 1:
				value=TransmitData.sendData(index);
				break;
			case 3:
				value=TransmitData.sendData(index);
				break;
			case 4:
				value=TransmitData.sendData(index);
				break;
			case 5:
				value=TransmitData.sendData(index);
				break;
			case 6:
				value=TransmitData.sendData(index);
				break;
			case 55:
				value=TransmitData.sendData(index);
				break;
			case 85:
				value=TransmitData.sendData(index);
				break;
			default:
				break;
			}
			   ableYHNotification(uService, uCharac);
			}
			}
		}

	}

	
	@Override
	public void readCharac(UUID uuid_service, UUID uuid_charac) {
		// Needs a live mGatt; the read result comes back through onCharacteristicRead.
		BluetoothGattService mGattService = mGatt.getService(uuid_service);
		if (mGattService == null) {
			Log.e("=====", "service not found!");
			return;
		}
		BluetoothGattCharacteristic mGattCharacteristic = mGattService.getCharacteristic(uuid_charac);
		if (mGattCharacteristic == null) {
			Log.e("=====", "charateristic not found!");
			return;
		}			
		mGatt.readCharacteristic(mGattCharacteristic);
	}
	
	@Override
	public void autoconnect(int mInterval) {
	}

	@Override
	public List<BluetoothDevice> getConnectedDevices() {
		return null;
	}

	/**
	 * GATT callbacks arrive on a Bluetooth binder thread, so results reach the app through Handler
	 * messages.
	 */
	private class MyBluetoothGattCallback extends BluetoothGattCallback {

		// 连接状态改变回调
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// Callbacks with a non-success status are treated as a disconnection.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					// A successful connect sets status 2, keeps this gatt, starts service
					// discovery at once, and sends message 1 carrying the device address.
					mBleService.mStatus = 2;
					mGatt=null;
					mGatt = gatt;
					discoverServices();//查找服务
					Bundle mBundle = new Bundle();
					Message msg = Message.obtain(YHService.mActivityHandler, 1);
					mBundle.putString(BluetoothDevice.EXTRA_DEVICE,gatt.getDevice().getAddress());
					msg.setData(mBundle);
					msg.sendToTarget();
					Log.e("=====","onConnectionStateChange   BluetoothProfile.STATE_CONNECTED");
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					mBleService.mStatus = 0;
					Log.e("sss", "sss");
					mDevice = null;
				}
			} else {
				mBleService.mStatus = 0;
				YHApplication.isBluetoothConnection = false;
				mDevice = null;
			}
		}

        
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			List<BluetoothGattService> services = gatt.getServices();
			for (BluetoothGattService service : services) {
				Log.v("service", service.getUuid().toString());
		}
		
			// Message 3 is sent whatever the status, even if discovery failed.
			Message msg = Message.obtain(YHService.mActivityHandler, 3);
			msg.sendToTarget();
			DummyReadForSecLevelCheck(gatt.getDevice());
		}
		
		
		private void DummyReadForSecLevelCheck(BluetoothDevice mBluetoothDevice) {
		}


		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.i("====", "onCharacteristicChanged"
							+ characteristic.getValue());	
			byte[] value=characteristic.getValue();	
			for (int i = 0; i < value.length; i++) {
				System.out.println(value[i]);
			}
			// Every notification from the band is handed raw to ResolveData for parsing.
			ResolveData.DecodeRecvData(value);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
		}

		// 发送数据回调
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

				Log.i("====", "onCharacteristicChanged"
								+ characteristic.getValue());		
				byte[] b=characteristic.getValue();
				for (int i = 0; i < b.length; i++) {
					System.out.println(b[i]);
				}
				System.out.println("onCharacteristicWrite"+characteristic.getValue());
			}

		// 写入descriptor回调
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			System.out.println(status+"status");
			// Success continues the two-step write by posting message 0 to the static handler; on
			// failure the pending write is dropped.
			if(status==BluetoothGatt.GATT_SUCCESS){
				System.out.println("来这里来啦");
				 Message msg = Message.obtain(handler, 0);
				 msg.sendToTarget();
			}
		}

		// 读取Descriptor回调
		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			descriptor.getCharacteristic();
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			rssi--;
		}

	}
}

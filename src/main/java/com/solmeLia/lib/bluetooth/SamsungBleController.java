/*
 * Implements BleController on the Samsung GATT SDK. The constructor requests a GATT profile proxy,
 * and MyServiceListener receives it later. The listener stores it in mGatt and
 * YHService.mBluetoothGatt and registers mGattCallbacks, so mGatt is null until then. The
 * callbacks drive the flow: scan results go to YHService.mDeviceListHandler, and connection and
 * discovery events go to YHService.mActivityHandler. A connection starts service discovery,
 * discovery triggers a firmware-revision read, and notified values go to
 * ResolveData.DecodeRecvData. Writes look up a service and characteristic, enable notifications,
 * wait 500 ms and then write, using the static value and mCharac along the way.
 */
package com.solmeLia.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solmeLia.lib.tools.YHApplication;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;
import com.ui.ResolveData;

import java.util.List;
import java.util.UUID;

public class SamsungBleController extends BleController{
        static final String TAG = "SamsungBleController";
        /****** bluetooth **********/
        private BluetoothAdapter mBtAdapter;
        private BluetoothGatt mGatt;
        private Thread mCurrentTask;
        private Handler mHandler = null;
        private Handler listHandler=null;
        /**
         * Shared and static: ableYHNotification, disableNotification and the int and index write
         * methods all overwrite it.
         */
        public static BluetoothGattCharacteristic mCharac;
        
        
       
    /**
     * Registered with mGatt in MyServiceListener; connection, discovery and data results all come
     * back through these callbacks.
     */
    private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {
            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord){
            	super.onScanResult(device, rssi, scanRecord);
            	Bundle mBundle = new Bundle();
	       	 	// A message is obtained for every result but sent only when checkIfBroadcastMode
	       	 	// returns false, that is, when the flags mark the device discoverable or no flags
	       	 	// structure was found.
	       	 	Message msg = Message.obtain(YHService.mDeviceListHandler, 5);
	       	 if (checkIfBroadcastMode(scanRecord) == false) {
	       		 
	    			mBundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
	    			mBundle.putInt("RSSI", rssi);
	    			mBundle.putInt("SOURCE", 0);
	    			mBundle.putInt("NO_FOUND", 1);
	    			msg.setData(mBundle);
	    			msg.sendToTarget();
	    		}
		   }

            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
                Log.d(TAG, "onConnectionStateChange (" + device.getAddress() + ")");
                // Status is ignored; only newState is checked, and only once the proxy is set. On
                // connect, code 1 is posted with the address string under EXTRA_DEVICE, and then
                // service discovery starts on that device.
                if (newState == BluetoothProfile.STATE_CONNECTED && mGatt != null) {
                    Bundle mBundle = new Bundle();
    	       	 	Message msg = Message.obtain(YHService.mActivityHandler, 1);
        			mBundle.putString(BluetoothDevice.EXTRA_DEVICE, device.getAddress());
        			msg.setData(mBundle);
        			msg.sendToTarget();
                    mGatt.discoverServices(device);
                }
               // A disconnect posts code 2 with no data.
               if (newState == BluetoothProfile.STATE_DISCONNECTED && mGatt != null) {
    	       	 	Message msg = Message.obtain(YHService.mActivityHandler, 2);
        			msg.sendToTarget();
               }
            }

            @Override
            public void onServicesDiscovered(BluetoothDevice device, int status) {
                   // Code 3 is posted whatever the status, before the firmware read is issued.
                   Message msg = Message.obtain(YHService.mActivityHandler, 3);
                   msg.sendToTarget();
                   DummyReadForSecLevelCheck(device);
            }
            
            // Reads the firmware revision characteristic of the DIS_UUID service. A missing
            // service or characteristic, or a refused read, is only logged, and the value comes
            // back through onCharacteristicRead.
            public void DummyReadForSecLevelCheck(BluetoothDevice device){
			  /* Dummy read to check the security level of the connection */
			    if( mGatt != null ){
			    	if (device == null) {
						return;
					}
			     BluetoothGattService disService = mGatt.getService(device, YHService.DIS_UUID);
			     if( disService == null  ) {
			      showMessage("Dis service not found!");
			     } else {
			      BluetoothGattCharacteristic firmwareIdCharc = disService.getCharacteristic(YHService.FIRMWARE_REVISON_UUID);
			      if( firmwareIdCharc == null ) {
			       showMessage("firmware revison charateristic not found!");
			      } else {
			       if ( !mGatt.readCharacteristic(firmwareIdCharc) ) {
			        showMessage("firmware revison reading is failed!");
			       }
			      }
			     }
			    }
			    
			    }

            @Override
            public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
                Log.i("====","onCharacteristicChanged");
               
    		   BluetoothGattCharacteristic mCharacteristic = characteristic;
			    // Every notified value from the device is handed to ResolveData.DecodeRecvData.
			    ResolveData.DecodeRecvData(mCharacteristic.getValue());
            	Log.i("====","onCharacteristicChanged22222");
            }

            @Override
            public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
                if(status == 0) {
                    characteristic.getValue();
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status){

            }
          
    };

    final class MyServiceListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.d("=====", "ServiceListener-------------->onServiceConnected");
            // Only the GATT profile is handled; the proxy is also published as
            // YHService.mBluetoothGatt.
            if (profile == BluetoothGattAdapter.GATT) {
                mGatt = (BluetoothGatt) proxy;
                YHService.mBluetoothGatt =mGatt;
                mGatt.registerApp(mGattCallbacks);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Log.d("=====", "ServiceListener-------------->onServiceDisconnected");
            Log.e("info", "ServiceListener-------------->onServiceDisconnected");

            if (profile == BluetoothGattAdapter.GATT) {
                // Unregisters and clears mGatt. After that, scan requests a new proxy and
                // isBLEDevice returns false.
                mGatt.unregisterApp();
                mGatt = null;
            }
        }
    }
    
    
   
    public SamsungBleController (
            YHService bService
            ) {
    	super(bService);
        Log.d("=====", "AndroidBleController-------------->");
        // mBtAdapter and mGatt are both still null here, so these checks always pass. Without a
        // default adapter the constructor returns before requesting the proxy, which leaves mGatt
        // null.
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBtAdapter == null) {
                Log.e("=====", "AndroidBleController BluetoothAdapter is null.");
                return;
            }
        }

        if (mGatt == null) {
            // The proxy arrives later through MyServiceListener, so mGatt cannot be used right
            // after construction.
            BluetoothGattAdapter.getProfileProxy(mBleService, new MyServiceListener(), BluetoothGattAdapter.GATT);
        }
    }

  
    @Override
    public void connect(BluetoothDevice device, final boolean autoConnect) {
        Log.e("=====", "SamsungBleController------------->connect:" + autoConnect);
        if (device == null) {
            Log.e("=====", "NewSamsungBleController connect the device is null");
            return;
        }
        // Connect to GATT server.
        mBleService.mStatus = 1;
        // mStatus is set to 1 and isBluetoothConnection to true as soon as the connect is
        // requested, before onConnectionStateChange reports a result. mGatt must already be set.
        mGatt.connect(device, autoConnect);
        YHApplication.isBluetoothConnection = true;
    }
    @Override
    public void disconnect(BluetoothDevice device) {
        Log.e("=====", "NewSamsungBleController------------>disconnect");
        if ((mGatt != null) && (device != null)) {
            // Cancels the connection and also removes the bond, then clears isBluetoothConnection.
            mGatt.cancelConnection(device);
            mGatt.removeBond(device);
            YHApplication.isBluetoothConnection = false;
        }
    }

    @Override
    public void close() {
    	  // Returns early when there is no adapter or no proxy; otherwise it unregisters the
    	  // callbacks and closes the GATT proxy.
    	  if (mBtAdapter == null) {
    		        return;
    		    }

    		    if (mGatt == null) {
    		        return;
    		    }
    		    
    		    mGatt.unregisterApp();
    		   
    		    BluetoothGattAdapter.closeProfileProxy(BluetoothGattAdapter.GATT, mGatt);
    }


    @Override
    public void scan(boolean start) {
        // 开启或停止扫描，未取得GATT代理时先获取代理

        if (mGatt == null) {
            BluetoothGattAdapter.getProfileProxy(mBleService, new MyServiceListener(), BluetoothGattAdapter.GATT);
        } else {
            if (start == true) {
                 mGatt.startScan();
            } else {
                mGatt.stopScan();
            }
        }
    }

    @Override
    public void removeBond(BluetoothDevice device) {

    }

    @Override
    public boolean isBLEDevice(BluetoothDevice device) {
        if(mGatt == null){
            return false;
        }
        return mGatt.isBLEDevice(device);
    }

    @Override
    public void discoverServices() {
        // Uses the base-class mDevice, whereas the notification, read and write methods use
        // YHApplication.mDevice.
        mGatt.discoverServices(mDevice);
    }

   
    
  

    /**
     * uCharac is ignored: the YH_RECEIVE_UUID characteristic is always used, on
     * YHApplication.mDevice. This replaces the shared static mCharac, so the write methods keep
     * their send characteristic in a local before calling it. Enabling takes both the local flag
     * and the CCC descriptor write.
     */
    @Override
    public void ableYHNotification (UUID uService,UUID uCharac) {
        Log.i("=====", "enableNotification ");
        BluetoothGattService mainService = mGatt.getService(YHApplication.mDevice, uService);
        if( mainService == null ) {
            Log.e("=====", "service not found!");
        } else {
            mCharac = mainService.getCharacteristic(YHService.YH_RECEIVE_UUID);
            if( mCharac == null ) {
                Log.e("=====", "charateristic not found!");
            } else {
                // The CCC descriptor is written only if the local flag was accepted; when the
                // descriptor is missing, only the local flag is set.
                if ( mGatt.setCharacteristicNotification(mCharac, true) == true ) {
                    BluetoothGattDescriptor clientConfig = mCharac.getDescriptor(YHService.CCC);
                    if (clientConfig != null) {
                        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mGatt.writeDescriptor(clientConfig);
                    }
                }
            }
        }
    }
    @Override
    public void disableNotification (UUID uService, UUID uCharac, BluetoothDevice myDevice) {
        Log.i("=====", "disableNotification ");
        BluetoothGattService mainService = mGatt.getService(myDevice, uService);
        if( mainService == null  ) {
            Log.e("=====", "service not found!");
        } else {
            // As in ableYHNotification, uCharac is ignored and YH_RECEIVE_UUID is used, but on
            // myDevice; the disable value is written only if clearing the local flag succeeded.
            mCharac = mainService.getCharacteristic(YHService.YH_RECEIVE_UUID);
            if( mCharac == null ) {
                Log.e("=====", "charateristic not found!");
            } else {
                if ( mGatt.setCharacteristicNotification(mCharac, false) == true ) {
                    BluetoothGattDescriptor clientConfig = mCharac.getDescriptor(YHService.CCC);
                    if (clientConfig != null) {
                        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        mGatt.writeDescriptor(clientConfig);
                    }
                }
            }
        }
    }  
    
    @Override
	public void readCharac(UUID uService, UUID uCharac) {
    	
    	// The value read is not returned but delivered to mGattCallbacks.onCharacteristicRead.
    	BluetoothGattService mainService = mGatt.getService(YHApplication.mDevice, uService);
    	if( mainService == null  ) {
    		Log.e("=====", "service not found!");
    	} else {
    		BluetoothGattCharacteristic mainCharac = mainService.getCharacteristic(uCharac);
    		if( mainCharac == null ) {
    			Log.e("=====", "charateristic not found!");
    		} else {
    			mGatt.readCharacteristic(mainCharac);
    		}
    	}
	}
    
    @Override
	public List<BluetoothDevice> getConnectedDevices() {

		return null;
	}
    
    @Override
	public void autoconnect(int address) {
		
	}

	@Override
	public void writeSomedayData(UUID uService, UUID uCharac, BluetoothDevice myDevice, byte index) {
		if( mGatt != null ) {
			// uService is not used for this lookup: YH_SERVICE is looked up on myDevice, and the
			// characteristic is YH_SEND_UUID.
			BluetoothGattService mHRP = mGatt.getService(myDevice, YHService.YH_SERVICE);
			if( mHRP == null  ) {
				mHRP = mGatt.getService(myDevice, YHService.YH_SERVICE);
				Log.e(TAG,"HRP service not found!");
			}

			 if (mHRP == null ) {
                 Log.e(TAG, "HRP service not found!");
             } else {
			mCharac = mHRP.getCharacteristic(YHService.YH_SEND_UUID);
			if( mCharac == null ) {
				Log.e(TAG,"HEART RATE Copntrol Point charateristic not found!");
			} else {
				// Each listed index passes that same number to TransmitData.sendData, and the
				// resulting bytes are stored in the static value.
				switch (index) {
				case 1:
					value = TransmitData.sendData((byte) 1);
					break;
				case 3:
					value = TransmitData.sendData((byte) 3);
					break;
				case 4:
					value = TransmitData.sendData((byte) 4);
					break;
				case 5:
					value = TransmitData.sendData((byte) 5);
					break;
				case 6:
					value = TransmitData.sendData((byte) 6);
					break;
				case 35:
					value = TransmitData.sendData((byte) 35);
					break;
				case 85:
					value = TransmitData.sendData((byte) 85);
					break;
				case 55:
					value = TransmitData.sendData((byte) 55);
					break;
				}
				BluetoothGattCharacteristic sendCharac = mCharac;
				// Notification is then enabled for uService on YHApplication.mDevice, not on
				// myDevice, before the send characteristic gets the value.
				ableYHNotification(uService,uCharac);
				sendCharac.setValue(value);
				// The 500 ms sleep blocks the calling thread and leaves time between the
				// descriptor write and the characteristic write.
				try {
					Thread.sleep(500);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				mGatt.writeCharacteristic(sendCharac);
			}}
		}
		
	}
	@Override
	public void writeDataToPedometer(UUID uService, UUID uCharac, int data) {
		if( mGatt != null ) {
			
			// Looks up uService and uCharac on YHApplication.mDevice, which must be non-null; a
			// missing service logs the device address and the service UUID.
			BluetoothGattService mHRP = mGatt.getService(YHApplication.mDevice, uService);
			if( mHRP == null  ) {
				Log.e("SamsungBleController","HRP service not found!");
				Log.e("SamsungBleController","Address"+YHApplication.mDevice.getAddress()+"serviceUUid"+uService.toString());
			}else {
				mCharac = mHRP.getCharacteristic(uCharac);
				if( mCharac == null ) {
					Log.e("SamsungBleController","HEART RATE Copntrol Point charateristic not found!");
				} else {
					// The int command, e.g. 68, 69 or 70 from PhoneReceiver, is turned into bytes
					// by TransmitData.sendData and kept in the static value.
					value= TransmitData.sendData(data);
				
					BluetoothGattCharacteristic sendCharac = mCharac;
					ableYHNotification(uService, uCharac);
		 sendCharac.setValue(value);
		 
		  // Same blocking 500 ms pause as in writeSomedayData, between enabling notifications and
		  // writing.
		  try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mGatt.writeCharacteristic(sendCharac);
 }}
			}
		
	}

	@Override
	public void writeDataToPedometer(UUID uService, UUID uCharac, byte[] data) {
		if( mGatt != null ) {
			
			BluetoothGattService mHRP = mGatt.getService(YHApplication.mDevice, uService);
			if( mHRP == null  ) {
				Log.e("====","HRP service not found!");
			}else {
				// This local mCharac hides the static field, so the lookup leaves the field alone,
				// though ableYHNotification still reassigns it.
				BluetoothGattCharacteristic mCharac = mHRP.getCharacteristic(uCharac);
				if( mCharac == null ) {
					Log.e("====","HEART RATE Copntrol Point charateristic not found!");
				} else {
				
					ableYHNotification(uService,uCharac);
			 // The caller's bytes are written unchanged, without going through
			 // TransmitData.sendData.
			 mCharac.setValue(data);
			 
			  try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mGatt.writeCharacteristic(mCharac);
	 }}
				}
		
	}
	
		
		/**
		 * Last built command bytes. The field is public and static, so every instance shares it,
		 * and each int or index write overwrites it.
		 */
		public static byte [] value;
	   
	    private void showMessage(String msg) {
	        Log.e(TAG, msg);
	    }

}

/*
 * Abstract base for a BLE back-end: subclasses such as SamsungBleController implement the declared
 * scan, connect, notification, read and write operations. This class keeps the state they share:
 * the owning YHService, cached devices, the connected device and a settings Handler. It also
 * provides helpers: checkIfBroadcastMode parses raw advertising records to filter scan results,
 * bytesToHexString formats byte arrays, and sendBroadCast sends Intents through the owning
 * service.
 */
package com.solmeLia.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BleController {
		 public abstract void readCharac(UUID uService, UUID uCharac);

		/**
		 * 开启扫描
		 */
		public abstract void scan(boolean toEnable);
		
		
		
		public abstract void removeBond(BluetoothDevice myDevice);
		
		public abstract void disconnect(BluetoothDevice myDevice);

		public abstract void close();

		public abstract boolean isBLEDevice(BluetoothDevice device);

		/**
		 * 发现蓝牙服务
		 */
		public abstract void discoverServices();

		public abstract void ableYHNotification(UUID uService, UUID uCharac);

		public abstract void disableNotification(UUID uService, UUID uCharac, BluetoothDevice myDevice);
		/** 蓝牙连接成功时，获得已连接蓝牙设备的队列 */
		public abstract List<BluetoothDevice>  getConnectedDevices();

		public abstract void writeSomedayData (UUID uService, UUID uCharac, BluetoothDevice myDevice, byte index);
		
		public abstract void writeDataToPedometer(UUID uService, UUID uCharac, byte[] data);
		
		public abstract void writeDataToPedometer(UUID uService, UUID uCharac,  int command);
		
		public abstract void autoconnect(int member);
		
		//链接设备
		public abstract void connect(BluetoothDevice device, boolean mIsAutoConnect);



	/**
	 * AD type value of the flags structure in an advertising record; checkIfBroadcastMode switches
	 * on it.
	 */
	public static final int ADV_DATA_FLAG = 1;
	/**
	 * Bit 0 of a flags byte, tested by isHeartRateInUINT16.
	 */
	public static final int FIRST_BITMASK = 1;
	/* 广播标志中有限可发现模式和一般可发现模式的位 */
	public static final int LIMITED_AND_GENERAL_DISC_MASK = 0x0003;
	protected Handler mHandlerSetting;
	protected ArrayList<BluetoothDevice> mDevices;
	protected ArrayList<Byte> mCache;
	/** 蓝牙连接管理对象 */
	protected YHService mBleService;
	protected boolean mIsAutoConnect;
	/**
	 * The service is kept as mBleService; subclasses also use it as the Context for profile
	 * proxies and broadcasts.
	 */
	public BleController(YHService ble) {
		this.mBleService = ble;
	}

	protected boolean isForceDisconnect = false;

	/** 校验结果 */
	protected int mChecksum;

	/** 蓝牙连接设备 */
	protected BluetoothDevice mDevice;

	protected int mQuantity;

	public int getQuantity() {
		return mQuantity;
	}
	
	public void setHandlerSetting(Handler mHandlerSetting){
		this.mHandlerSetting =mHandlerSetting;
	}

	/**
	 * Returns null, not an empty string, for a null or empty array. Each byte is masked to 0..255
	 * and zero-padded to two lowercase hex digits, so {0x0A, (byte)0xFF} becomes 0aff.
	 */
	protected String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}
	

	/**
	 * Walks the AD structures of a scan record (length byte, type byte, then length-1 data bytes)
	 * and decides from the first flags structure. It returns true when neither discoverable bit is
	 * set and false when either one is. It also returns false when no flags structure is found or
	 * when a zero length byte ends the data.
	 */
	public boolean checkIfBroadcastMode(byte[] scanRecord) {
		/* Advertisoing data check flags */
		int currentPosition = 0;
		int scanRecLength = scanRecord.length;
		byte dataLength;
		byte dataType;
		boolean flag = false;
 
		// The loop needs at least three bytes left: a length byte, a type byte and one data byte.
		while (currentPosition < scanRecLength - 2) {
			dataLength = scanRecord[currentPosition++];

			/*
			 * No more AD structure if the packet contains zeros only.
			 */
			if (dataLength == 0x00)
				break;

			dataType = scanRecord[currentPosition++];
			switch (dataType) {
			case ADV_DATA_FLAG:
				if (dataLength >= 2) {
					byte adv_data_flag = scanRecord[currentPosition++];
					// For a record starting 02 01 06, the flags byte gives 0x06 & 0x03 = 0x02,
					// which is non-zero, so false is returned. A flags byte of 0x04 gives 0 and
					// returns true.
					if ((adv_data_flag & LIMITED_AND_GENERAL_DISC_MASK) > 0)
						return false;
					else
						return true;
				} else if (dataLength == 1)
					continue;

			default:
				break;
			}
			// Skips the data bytes of a non-flags structure; the type byte was already consumed,
			// hence dataLength - 1.
			currentPosition += (dataLength - 1);
		}
		return flag;

	}

	/**
	 * Check if the HR Value is coming in UINT16 format
	 * 数据返回的格式
	 * @param flags
	 * @return
	 */
	protected boolean isHeartRateInUINT16(byte flags) {
		// True when bit 0 is set, e.g. 0x01 or 0x11; 0x10 gives false.
		return (flags & FIRST_BITMASK) != 0;
	}

	
	
   /**
    * Extras are attached only when data is non-null, and the Intent is broadcast through the
    * owning YHService.
    */
   public void sendBroadCast(String action, Bundle data) { 
	    Intent intent = new Intent(action);
	    if (data != null){
	    	intent.putExtras(data);
	    }
	  mBleService.sendBroadcast(intent);
	  }

	
	
}

// A plain stand-in for Hanbang's network SDK (com.hanbang.netsdk): no device is reached here.
package com.hanbang.netsdk;

public class BaseNetControl {

	public interface NetDataCallback {
		/**
		 * One packet of a device stream: data[offset, offset + validLength).
		 */
		void onNetData(DataType type, byte[] data, int offset, int validLength, long timeStamp);

		void onDisconnected();

		enum DataType {
			VIDEO, AUDIO
		}
	}
}

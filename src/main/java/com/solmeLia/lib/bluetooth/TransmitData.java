/*
 * Builds command frames for a Bluetooth device and converts between bytes and hex text. Most
 * frames from sendData have this layout: 0xF1, a command byte, a payload length, the payload, a
 * one-byte checksum equal to the sum of the command, length and payload bytes, then 0x55. The 0x11
 * and 0x3D frames and the readSomedayData frames are instead 16 bytes, ending with a sum of the
 * earlier bytes. Some commands need static state set first: setuserinfo fills userInfo, callers
 * set setDataGoald and deviceId, and setclockinfo and setjiuzuoinfo cache frames that sendData
 * later returns as they are.
 */
package com.solmeLia.lib.bluetooth;

import android.util.Log;

import com.solmeLia.lib.tools.HexStringUntil;

import java.util.ArrayList;

/**
 * All members are static, so the settings and cached frames are shared by every caller in the
 * process.
 */
public class TransmitData {

    public static boolean open = true;
    /**
     * Only sendData(SET_DEVICE_ID) reads this, copying the low 8 bits of each char into bytes 1
     * onward. It must be non-null there and hold at most 15 chars, or the copy runs past the
     * 16-byte frame.
     */
    public static char[]deviceId;
    /**
     * Holds five decimal strings in the order weight, height, step, age, sex, as written by
     * setuserinfo. sendData(SET_USER_INFO) reads indexes 0 to 4, so it throws if setuserinfo has
     * not run.
     */
    public static ArrayList<String> userInfo =new ArrayList<String>();
	/**
	 * Frames cached by setclockinfo and setjiuzuoinfo. They stay null until those methods run, and
	 * sendData hands out these same array objects rather than copies.
	 */
	public static byte[] clockdata;
	public static byte[] jiuzuodata;
    
	/**
	 * readSomedayData uses these codes as byte 0. Only 0x23 has its own case in sendData; 0x07 and
	 * 0x43 fall to its default there.
	 */
	public static final byte ACTIVITY_INFORMATION = 0x07;
	public static final byte ACTIVITY_INFORMATIONSLEPT_INFORMATION = 0x23;
	public static final byte SLEPT_INFORMATION = 0x43;
	
	/**
	 * In sendData this yields the 16-byte frame 0x11, fourteen zeros, 0x11.
	 */
	public static final byte TARGET_ACHIEVEMENT_RATE = 0x11;
    /**
     * Step goal read by sendData(SET_TARGET_NUMBER_OF__STEPS), which sends it big-endian in four
     * bytes.
     */
    public static int setDataGoald =0;
 	 /**
 	  * Each GET_*_INFO code selects a fixed seven-byte query. Byte 4 runs from 0x00 to 0x06 going
 	  * from ONE to SEVEN, although the codes themselves do not follow that order, since
 	  * GET_THREE_INFO is 0x55.
 	  */
 	 public static final byte GET_ONE_INFO = 0x00;
 	 public static final byte GET_TWO_INFO = 0x01;
 	 public static final byte SET_USER_INFO = 0x08;  
 	 
 	 public static final byte GET_THREE_INFO = 0x55;
 	 public static final byte GET_FOUR_INFO = 0x03; 
 	 public static final byte GET_FIVE_INFO = 0x04; 
 	 public static final byte GET_SIX_INFO = 0x05; 
 	 public static final byte GET_SEVEN_INFO = 0x06; 
 	 
	 public static final byte SET_DEVICE_ID = 0x3D;
	 public static final byte SET_DEVICE_ID_START = 0x2e;
	 public static final byte SET_TIME = 0x37;
	 public static final byte GET_TIME = 0x41;
	 public static final byte START_TIME_PEDOMETER = 0x09;
		
	 public static final byte STOP_TIME_PEDOMETER =0x0a;
		 
	 /**
	  * This shares 0x41 with GET_TIME, so sendData(GET_TIME) builds the step-target frame.
	  */
	 public static final byte SET_TARGET_NUMBER_OF__STEPS = 0x41;
	 /**
	  * This shares 0x04 with GET_FIVE_INFO, so sendData with it builds the GET_FIVE_INFO query.
	  */
	 public static final byte SET_CLEAR_DATA = 0x04;
		
	 public static final byte SET_Clock = 0x48;
	 public static final byte SET_jiuzuo = 0x49;
	 
	 public static final byte dxts = 0x44;
	 public static final byte ldtx = 0x45;
	 public static final byte qxldtx = 0x46;
	 public static final byte dltx = 0x47;
	 public static final byte jibu = 0x50;
	 public static final byte shuimian = 0x51;
	 public static final byte madak = 0x52;
	 public static final byte madag = 0x53;
	
    /**
     * Returns a new frame for the given code, except for SET_Clock and SET_jiuzuo, which return
     * the cached arrays. A code with no case returns a 16-byte array holding only the code's low
     * byte at index 0. Only the 0x11, 0x3D and default paths keep the initial 16-byte array; every
     * other case replaces it.
     */
    public static byte[] sendData(int value){
    	byte[] setDataC = new byte[16];
		setDataC[0] =(byte) value;
		// s1 seeds the running checksum of the 16-byte formats with byte 0.
		byte s1 = setDataC[0];
		Log.e("sendDataindex", value+"");
		switch (value) {
		case GET_ONE_INFO:
			// Byte 5 is the sum of bytes 1 to 4, e.g. 0x01+0x02+0x00+0x00 = 0x03.
			setDataC = new byte[]{(byte)0xf1,0x01,0x02,0x00,0x00,0x03,0x55};
			break;
		case GET_TWO_INFO:
			setDataC = new byte[]{(byte)0xf1,0x01,0x02,0x00,0x01,0x04,0x55};
			
			
			break;
		case GET_THREE_INFO:
			setDataC = new byte[]{(byte)0xf1,0x01,0x02,0x00,0x02,0x05,0x55};
			
			break;
		case GET_FOUR_INFO:
			setDataC = new byte[]{(byte)0xf1,0x01,0x02,0x00,0x03,0x06,0x55};
			
			break;
		case GET_FIVE_INFO:
			setDataC = new byte[]{(byte)0xf1,0x01,0x02,0x00,0x04,0x07,0x55};
			
			break;
		case GET_SIX_INFO:
			setDataC = new byte[]{(byte)0xf1,0x01,0x02,0x00,0x05,0x08,0x55};
			break;
		case GET_SEVEN_INFO:
			setDataC = new byte[]{(byte)0xf1,0x01,0x02,0x00,0x06,0x09,0x55};
			
			break;
		case SET_USER_INFO:
			
			Log.e("aa", "设置用户个人信息");
			setDataC = new byte[12];
			if(userInfo!=null){
				setDataC[0] = (byte)0xf1;
				setDataC[1] = 0x02;
				setDataC[2] = 0x07;
				setDataC[3] = 0x00;
				// Weight is sent high byte then low byte, so 300 gives 0x01 and 0x2C. Values of
				// 65536 or more lose their upper bits in the cast.
				setDataC[4] = (byte)(Integer.parseInt(userInfo.get(0))/256);
				setDataC[5] = (byte)(Integer.parseInt(userInfo.get(0))%256);
				setDataC[6] = (byte)HexStringUntil.changeIntHex(userInfo.get(1));
				setDataC[7] = (byte)HexStringUntil.changeIntHex(userInfo.get(2));
				setDataC[8] = (byte)HexStringUntil.changeIntHex(userInfo.get(3));
				setDataC[9] = (byte)HexStringUntil.changeIntHex(userInfo.get(4));
			}
			 // Byte compound assignment wraps modulo 256, so byte 10 holds the low 8 bits of the
			 // sum of bytes 1 to 9. If userInfo is null, bytes 0 to 9 stay zero and so does this
			 // sum.
			 for(int i =1;i<10;i++){
        		 setDataC[10] += setDataC[i];
        	 }
			 setDataC[11] = 0x55;
			
			break;
			
		case START_TIME_PEDOMETER:
			System.out.println("启动实时计步=====================");
			// Byte 4 is 0x03+0x01+0x01 = 0x05. The stop frame differs only in its flag byte,
			// giving 0x04.
			setDataC = new byte[]{(byte)0xf1,0x03,0x01,0x01,0x05,0x55};
			
			Log.e("", "");
			break;
		case STOP_TIME_PEDOMETER:
			System.out.println("停止实时计步=====================");
			setDataC = new byte[]{(byte)0xf1,0x03,0x01,0x00,0x04,0x55};
			break;
		case TARGET_ACHIEVEMENT_RATE: {

				// Bytes 1 to 15 are zeroed while being added to s1, so s1 stays 0x11 and is then
				// written into byte 15.
				for (int i = 0; i < 15; i++) {
					setDataC[i + 1] = 0x00;
					s1 += setDataC[i + 1];
				}
				setDataC[15] = s1;
				
			}
			break;   
		case ACTIVITY_INFORMATIONSLEPT_INFORMATION:{
			setDataC = new byte[7];
			setDataC[0] = (byte)0xf1;
			setDataC[1] = (byte)0x01;
			setDataC[2] = (byte)0x02;
			setDataC[3] = (byte)0x00;
			setDataC[4] = (byte)0x00;
			// a starts at 1 to count byte 1, giving 1+0x02+0+0 = 0x03, so the result equals the
			// GET_ONE_INFO query.
			int a=1;
			for(int i=2;i<5;i++){
				a+=setDataC[i];
			}
			setDataC[5] =(byte) a;
			setDataC[6] =(byte) 0x55;
		}	 
         break;  
		    
		case SET_TIME:
			setDataC = new byte[12];
			setDataC[0] = (byte)0xf1;
			setDataC[1] = 0x00;
			setDataC[2] = 0x07;
			// Bytes 3 to 9 take time[0] to time[6], each truncated to its low 8 bits, so time must
			// hold at least seven values.
			int []time=HexStringUntil.getTime();
			setDataC[3] = (byte)time[0];
			setDataC[4] = (byte)time[1];
			setDataC[5] = (byte)time[2];
			setDataC[6] = (byte)time[3];
			
			setDataC[7] = (byte)time[4];
			setDataC[8] = (byte)time[5];
			setDataC[9] = (byte)time[6];
		
			// 0x02+0x05 equals the header bytes 0x00+0x07. Adding every element of time therefore
			// gives the sum of bytes 1 to 9 when time holds exactly seven values, and the byte
			// cast keeps the low 8 bits.
			int a1=0x02+0x05;
			
			for(int i=0;i<time.length;i++){
				a1+=time[i];
			}
			setDataC[10] = (byte)a1;
			setDataC[11] = 0x55;
			break;
		case SET_DEVICE_ID: {
				int i;
				// With at most 14 chars, byte 15 is still zero when the next loop reads it, so
				// byte 15 becomes the sum of bytes 0 to 14.
				for (i = 0; i < deviceId.length; i++) {
					setDataC[i + 1] = (byte)deviceId[i];
				}
				for (i = 0; i < 15; i++) {
					s1 += setDataC[i + 1];
				}
				setDataC[15] = s1;
				
			}
			break;
			
		case SET_TARGET_NUMBER_OF__STEPS: {
			setDataC = new byte[10];
			setDataC[0] = (byte)0xf1;
			setDataC[1] = 0x02;
			setDataC[2] = 0x05;
			setDataC[3] = 0x03;
			// Splits the goal big-endian: 10000 gives 0, 0, 39 and 16, that is 0x00 0x00 0x27
			// 0x10.
			int aa = setDataGoald/(256*256*256);
			int bb = (setDataGoald-aa*256*256*256)/(256*256);
			int cc = (setDataGoald-aa*256*256*256-bb*256*256)/256;
			int dd = setDataGoald-aa*256*256*256-bb*256*256-cc*256;
			Log.e("aa",aa+"");
			Log.e("bb",bb+"");
			Log.e("cc",cc+"");
			Log.e("dd",dd+"");
			setDataC[4] = (byte)(aa+0);
			setDataC[5] = (byte)(bb+0);
			setDataC[6] = (byte)(cc+0);
			setDataC[7] = (byte)(dd+0);
			
			// checksum: sum of bytes 1..7
			setDataC[8] = 0x02;
			// The seed 0x02 is the value of byte 1, so the loop only adds bytes 2 to 7.
			for(int ii=2;ii<8;ii++){
				setDataC[8] += setDataC[ii];
			}
			setDataC[9] = (byte)0x55;
			
			}
			break;
 
		case dxts:
			Log.e("info", "短信提醒");
			// Byte 4 carries 0x05+0x01+0x82 = 0x88 and byte 5 is left zero, which makes this frame
			// one byte longer than the other alerts.
			setDataC = new byte[7];
			setDataC[0] = (byte)0xf1;
			setDataC[1] = (byte)0x05;
			setDataC[2] =(byte)0x01;
			setDataC[3] = (byte)0x82;
			setDataC[4] =(byte)0x88;
			setDataC[6] =(byte)0x55;
			break;
		case ldtx:
			Log.e("info", "来电提醒");
			// The checksum 0x87 is 0x05+0x01+0x81.
			setDataC = new byte[]{(byte)0xf1,0x05,0x01,(byte)0x81,(byte)0x87,0x55};
			break;
		case qxldtx:
			Log.e("info", "取消来电s提醒");
			setDataC = new byte[]{(byte)0xf1,0x05,0x01,(byte)0x01,(byte)0x07,0x55};
			break;
		case dltx:
			Log.e("info", "电量提醒");
			// This produces the same bytes as the qxldtx frame.
			setDataC = new byte[]{(byte)0xf1,0x05,0x01,(byte)0x01,(byte)0x07,0x55};
			break;
		case SET_Clock:
				Log.e("info", "设置闹钟");
				// Returns null if setclockinfo has not been called. Every caller receives the one
				// cached array.
				setDataC = clockdata;
				break;
		case SET_jiuzuo:
				setDataC = jiuzuodata;
				break;
		case jibu:
			// These four frames carry a one-byte flag payload, e.g. 0x07+0x01+0x01 = 0x09 for
			// shuimian.
			setDataC = new byte[]{(byte)0xf1,0x07,0x01,0x00,0x08,0x55};
			break;
		case shuimian:
			setDataC = new byte[]{(byte)0xf1,0x07,0x01,0x01,0x09,0x55};
			break;
		case madak:
			setDataC = new byte[]{(byte)0xf1,0x08,0x01,0x01,0x0a,0x55};
			break;
		case madag:
			setDataC = new byte[]{(byte)0xf1,0x08,0x01,0x00,0x09,0x55};
			break;
		default:
			Log.e("info", value+"====");
			break;
		}
		return setDataC;
    }
	/**
	 * Splits int1 little-endian, low byte first, so 0x12345678 gives 0x78, 0x56, 0x34, 0x12. Each
	 * mask isolates the wanted byte before the shift, and the byte cast drops everything above 8
	 * bits, so sign extension from >> does not matter.
	 */
	public static byte[] getBytes(int int1) {
		byte[] b = new byte[4];
		b[0] = (byte) (int1 & 0xff);
		b[1] = (byte) ((int1 & 0xff00) >> 8);
		b[2] = (byte) ((int1 & 0xff0000) >> 16);
		b[3] = (byte) ((int1 & 0xff000000) >> 24);
		return b;
	}
	/**
	 * Builds a 16-byte read request with code n in byte 0, far in byte 1 for the three known
	 * codes, zeros after, and the sum of bytes 0 to 14 in byte 15. For n = 0x07 and far = 2, the
	 * last byte is 0x09. For any other n, byte 1 stays zero and byte 15 equals n.
	 */
	public static byte[] readSomedayData(byte n, byte far) {
		byte[] getDataC = new byte[16];
		getDataC[0] = n;

		byte s1 = getDataC[0];
		switch (n) {

		case ACTIVITY_INFORMATION: {
			getDataC[1] = far;
			// Each pass zeroes the next byte before adding the current one, so the sum covers
			// bytes 1 to 14 and leaves out byte 15.
			for (int i = 0; i < 14; i++) {
				getDataC[i + 2] = 0;
				s1 += getDataC[i + 1];
			}
		}
			break;
		case SLEPT_INFORMATION: {
			getDataC[1] = far;
			for (int i = 0; i < 14; i++) {
				getDataC[i + 2] = 0;
				s1 += getDataC[i + 1];
			}
		}
			break;
		case TARGET_ACHIEVEMENT_RATE: {
			getDataC[1] = far;
			for (int i = 0; i < 14; i++) {
				getDataC[i + 2] = 0;
				s1 += getDataC[i + 1];
			}
		}
			break;
		default:
			break;
		}
		getDataC[15] = (byte) (s1 & 0xFF); 
		return getDataC;
	}
	

	   /**
	    * Renders each byte as two uppercase hex digits followed by a space, so {0xF1, 0x05} gives
	    * "F1 05 " with a trailing space. An empty array gives an empty string.
	    */
	   public static String BinaryToHexString(byte[] bytes){
	      
	        String hexStr =  "0123456789ABCDEF";
	        String result = "";
	        String hex = "";
	        for(int i=0;i<bytes.length;i++){
	            // Masking after the int promotion removes sign extension and keeps the index
	            // within 0 to 15.
	            hex = String.valueOf(hexStr.charAt((bytes[i]&0xF0)>>4));
	           
	            hex += String.valueOf(hexStr.charAt(bytes[i]&0x0F));
	            result +=hex+" ";
	        }
	        return result;
	    }

	   /**
	    * Parses pairs of uppercase hex digits with no separators, ignoring an odd final character.
	    * Output from BinaryToHexString needs its spaces removed before it can be parsed here.
	    */
	   public static byte[] HexStringToBinary(String hexString){
	        
	        int len = hexString.length()/2;
	        byte[] bytes = new byte[len];
	        byte high = 0;
	        byte low = 0;
	        
	        String hexStr =  "0123456789ABCDEF";
	        for(int i=0;i<len;i++){
	            // indexOf returns -1 for any other character, including lowercase digits. A bad
	            // high digit gives a high nibble of F, and a bad low digit turns the whole byte
	            // into 0xFF.
	            high = (byte)((hexStr.indexOf(hexString.charAt(2*i)))<<4);
	            low = (byte)hexStr.indexOf(hexString.charAt(2*i+1));
	            bytes[i] = (byte) (high|low);
	        }
	        return bytes;
	    }

	
	/**
	 * Stores the values as decimal strings in the order that sendData(SET_USER_INFO) reads them,
	 * so it must run before that call.
	 */
	public static void setuserinfo(int weight, int height, int step, int age, int sex){
		userInfo.clear();
		userInfo.add("" + weight);
		userInfo.add("" + height);
		userInfo.add("" + step);
		userInfo.add("" + age);
		userInfo.add("" + sex);
	}
	/**
	 * Builds and caches the 10-byte frame F1 02 05 01 that sendData(SET_Clock) returns. Byte 4 is
	 * daynum + 0x80, byte 5 is a bit mask, bytes 6 and 7 are hour1 and minute1, and byte 8 is the
	 * checksum of bytes 1 to 7.
	 */
	public static void setclockinfo(int daynum, int onclock,int hour1,int minute1, int w1,int w2,int w3,int w4,int w5,int w6,int w7){
		byte[] setDataC = new byte[10];
		setDataC[0] = (byte)0xf1;
		setDataC[1] = 0x02;
		setDataC[2] = 0x05;
		setDataC[3] = 0x01;
		setDataC[4] = (byte)(daynum+0x80);
		setDataC[5] = 0x00;
		double k1;
		int[]zz = new int[]{w1,w2,w3,w4,w5,w6,w7};
		// Bit w is set for each day flag exactly equal to 1 (w1 is bit 0, w7 is bit 6), and bit 7
		// is set when onclock is 1. For example, w1, w3 and onclock give 1+4+128 = 0x85. The
		// compound assignment narrows each double sum back to a byte.
		for(int w=0;w<7;w++){
			if(zz[w]==1){
				k1 = Math.pow(2, w);
				setDataC[5] += k1;
			}
		}
		if(onclock==1){
			k1 = Math.pow(2, 7);
			setDataC[5] += k1;
		}
		setDataC[6] = (byte)(hour1+0);
		setDataC[7] = (byte)(minute1+0);
		// Starting at 2 counts byte 1 (0x02), and the int total is cut to its low 8 bits when
		// stored.
		int aaa=2;
		for(int a=2;a<8;a++){
			aaa+=setDataC[a];
		}
		setDataC[8] = (byte)aaa;
		setDataC[9] = (byte)0x55;
		Log.e("==", "==");
		clockdata = setDataC;
	}
	/**
	 * Builds and caches the 12-byte frame F1 02 07 02 that sendData(SET_jiuzuo) returns. Byte 4 is
	 * a mask built as in setclockinfo, with onffclock as bit 7. Bytes 5 to 8 hold hour1, minute1,
	 * hour2 and minute2, byte 9 holds minute, and byte 10 is the checksum of bytes 1 to 9.
	 */
	public static void setjiuzuoinfo(int onffclock,int minute,int hour1,int minute1, int hour2,int minute2,int w1,int w2,int w3,int w4,int w5,int w6,int w7){
		byte[] setDataC = new byte[12];
		setDataC[0] = (byte)0xf1;
		setDataC[1] = 0x02;
		setDataC[2] = 0x07;
		setDataC[3] = 0x02;
		setDataC[4] = 0x00;
		double k1;
		int[]zz = new int[]{w1,w2,w3,w4,w5,w6,w7};
		for(int w=0;w<7;w++){
			if(zz[w]==1){
				k1 = Math.pow(2, w);
				setDataC[4] += k1;
			}
		}
		if(onffclock==1){
			k1 = Math.pow(2, 7);
			setDataC[4] += k1;
		}
		setDataC[5] = (byte)(hour1+0);
		setDataC[6] = (byte)(minute1+0);
		setDataC[7] = (byte)(hour2+0);
		setDataC[8] = (byte)(minute2+0);
		setDataC[9] = (byte)(minute+0);
		int aaa=2;
		for(int a=2;a<10;a++){
			aaa+=setDataC[a];
		}
		setDataC[10] = (byte)aaa;
		setDataC[11] = (byte)0x55;
		Log.e("==", "==");
		jiuzuodata = setDataC;
	}
}

/*
 * Builds and parses byte-level values. It frames int arrays between 0xF5 and 0xB5 markers, sums
 * them into a one-byte token, and packs the current date and time into seven ints. It also reads
 * big-endian unsigned two- and three-byte numbers. setTime writes a past date into the
 * application's pedometer fields.
 */
package com.solmeLia.lib.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HexStringUntil {

	/**
	 * Turning the value into hex text and parsing it back as base 16 yields the plain decimal
	 * value, e.g. "25" gives "19" and then 25; non-numeric input throws NumberFormatException.
	 */
	public static int changeIntHex(String s)
	{
		String sTemp = Integer.toHexString(Integer.valueOf(s));
		return Integer.valueOf(sTemp, 16);
	}
	
	/**
	 * valu must hold at least val.length + 2 bytes; val[i] goes to valu[i + 1] keeping only its
	 * low eight bits, and valu is filled in place and returned.
	 */
	public byte[] getValue(int[] val, byte[] valu)
	{
		valu[0] = (byte) 0XF5;
		valu[valu.length - 1] = (byte) 0XB5;
		for(int i = 0; i < val.length; i++)
			valu[i + 1] = (byte) val[i];
		return valu;
	}
	
	/**
	 * The sum keeps only its low eight bits: {200, 100} sums to 300, which is returned as byte 44.
	 */
	public byte getToken(int[] val)
	{
		int val2 = 0;
		for(int i = 0; i < val.length; i++)
			val2 = val2 + val[i];
		return (byte) val2;
	}
	
	public static int[] getTime()
	{
		int [] value = new int [7];
		
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DATE));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String minute = String.valueOf(c.get(Calendar.MINUTE));
		String second = String.valueOf(c.get(Calendar.SECOND));
		String weekend = String.valueOf((c.get(Calendar.DAY_OF_WEEK)));
		
		System.out.println(year + "-" + month + "-"+ day + "-" + hour + "-" + minute + "-" + second + "-" + weekend);
		
		// For 2024 the first 0 sits at index 1, so "24" is used; otherwise the last three digits
		// are kept.
		if(year.indexOf("0") == 1)
			value[0] = changeIntHex(year.substring(2, 4));
		else
			value[0] = changeIntHex(year.substring(1, 4));
		value[1] = changeIntHex(month);
		value[2] = changeIntHex(day);
		value[3] = changeIntHex(hour);
		value[4] = changeIntHex(minute);
		value[5] = changeIntHex(second);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		value[6] = changeIntHex(weekend);
		return value;
	}
	
	/**
	 * Negative bytes are lifted by 256 to their unsigned value; e.g. bytes 0x01, 0x02, 0xFF give
	 * 65536 + 512 + 255 = 66303.
	 */
	public static int GetThreeByte(byte[] bData, int nOffset)
	{
		int i;
		if(bData[nOffset+2] >= 0)
			i = bData[nOffset+2];
		else
			i = 256 + bData[nOffset+2];
		int nDate = i;
		if(bData[nOffset+1] >= 0)
			nDate += bData[nOffset+1]*256;
		else
			nDate += (256 + bData[nOffset+1])*256;
		if(bData[nOffset] >= 0)
			nDate += 256*256*bData[nOffset];
		else
			nDate += 256*256*(256+bData[nOffset]);
		return nDate;
	}
	
	/**
	 * Two-byte big-endian unsigned read, e.g. 0x01, 0xFF gives 256 + 255 = 511.
	 */
	public static int GetTwoByte(byte[] bData, int nOffset)
	{
		int nDate;
		int i = 0;
		if(bData[nOffset+1] >= 0)
			i += bData[nOffset+1];
		else
			i += (256+bData[nOffset+1]);
		nDate = i;

		int m = 0;
		if(bData[nOffset] >= 0)
			m += bData[nOffset];
		else
			m += (256+bData[nOffset]);

		nDate += m * 256;
		return nDate;
	}
	
	/**
	 * Subtracts day days from today, so 1 gives yesterday; leading zeros are stripped from month
	 * and day before parsing.
	 */
	public static void setTime(int day)
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -day);
		SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
		String yesterday = dft.format(cal.getTime());
		 
		String [] date = yesterday.split("-");
		if(String.valueOf(date[1].charAt(0)).equals("0"))
			date[1] = String.valueOf(date[1].charAt(1));
		if(String.valueOf(date[2].charAt(0)).equals("0"))
			date[2] = String.valueOf(date[2].charAt(1));
		
		YHApplication.getInstance().mPedoMeter.year = Integer.parseInt(date[0]);
		YHApplication.getInstance().mPedoMeter.month = Integer.parseInt(date[1]);
		YHApplication.getInstance().mPedoMeter.day = Integer.parseInt(date[2]);
		System.out.println(date[0] + date[1] + date[2] + "年份");
	}
}

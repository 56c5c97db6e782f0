/*
 * Holds one serializable alarm setting: the time of day, an on/off flag and seven repeat-day
 * flags.
 */
package com.solmeLia.lib.classes;

import java.io.Serializable;

public class DateTime implements Serializable{
	
	public int hours;
	public int minute;
	public String time;
	public boolean isOpen;
	
	/** 闹钟周期设置 */
	public boolean[] isSetDay;
	
	public DateTime()
	{
		hours = 0;
		minute = 0;
		// Kept separately from hours and minute; nothing here updates it when they change.
		time = "00:00";				//默认为0:00
		isOpen = false;
		
		isSetDay = new boolean[7];
		// 默认只开启前五天
		for(int i = 0; i < 5; i++)
		{
			isSetDay[i] = true;
		}
	}
	
	
}

/*
 * Holds a serializable activity window: a start and end time, an interval in minutes, and seven
 * weekday flags that all start off.
 */
package com.solmeLia.lib.classes;

import java.io.Serializable;

public class SportTime implements Serializable{
	/** 开始时间点 */
	
	public int startHours;
	public int startMinute;
	
	/** 结束时间点 */
	
	public int overHours;
	public int overMinute;
	
	/** 间隔时间 分钟 */
	public int spaddingTime;
	
	public boolean weeks[];
	
	public SportTime()
	{
		startHours = 0;
		startMinute = 0;
		overHours = 0;
		overMinute = 0;
		spaddingTime = 0;
		
		weeks = new boolean[7];
		
		for(int i = 0; i < weeks.length; i++)
		{
			weeks[i] = false;
		}
	}
}

package com.ixreno.entity;

/**
 * 运动时间提醒
 */
public class MontionTime {
	public int startHour;
	public int startminute;
	public int endHour;
	public int endminute;
	/** 星期标志，0或1，共7个 */
	public int[] week = new int[7];
	/** 提醒间隔 */
	public int timespan;
}

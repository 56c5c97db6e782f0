package com.solmeLia.lib.classes;

import java.io.Serializable;

/**
 * Totals of one day as the pedometer reports them, filled by com.ui.ResolveData.
 */
public class PedoMeter implements Serializable{
	public int year;
	public int month;
	public int day;
	
	public int steps;
	public int calories;
	public int distance;
	/** 运动时间 分钟 */
	public int activityTtime;
	/** 总睡眠时间 */
	public int sleepTime;
	/** 深睡时间 */
	public int goodSleepTime;
	/** 目标完成度 百分比 */
	public int dailyGoal;
	
	/** 每15分钟一个睡眠值，共96个 */
	public int slept[] = new int[96];
}

package com.ixreno.entity;

/**
 * 手环某一天的数据：运动数据(0x07)和睡眠数据(0x43)合在一起
 */
public class ActivityData {
	public int year;
	public int month;
	public int day;
	/** 第几天，0是今天，1是昨天 */
	public int dayspadd;

	public int steps;
	/** 运动时间 分钟 */
	public int activityTime;
	public int calories;
	public int distance;

	/** 睡眠时间，单位15分钟 */
	public int sleepTime;
	/** 每15分钟一个睡眠值：0未睡，1浅睡，2深睡，共96个 */
	public int[] slept = new int[96];
}

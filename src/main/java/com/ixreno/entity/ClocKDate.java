package com.ixreno.entity;

/**
 * 手环闹钟
 */
public class ClocKDate {
	/** 闹钟编号 */
	public int number;
	/** 启用标志 */
	public int type;
	public int hour;
	public int minute;
	/** 每个星期一个值，共7个 */
	public int[] weeks = new int[7];
}

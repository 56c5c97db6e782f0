package com.ixreno.entity;

/**
 * 手环里的当前时间
 */
public class DateTime {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
}

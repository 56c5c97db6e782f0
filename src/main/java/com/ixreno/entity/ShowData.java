package com.ixreno.entity;

/**
 * 显示给界面的天数据
 */
public class ShowData {
	public int year;
	public int month;
	public int day;
	public int dayspadd;

	public int steps;
	/** 运动时间 分钟 */
	public int activityTime;
	/** 单位0.01 */
	public int calories;
	/** 单位0.01 */
	public int distance;

	/** 睡眠时间 分钟 */
	public int sleepTime;
	/** 睡眠质量，百分比；目标达成率时为达成率 */
	public int value;
	/** 深睡时间 分钟 */
	public int depthsleeptime;
	/** 浅睡时间 分钟 */
	public int shallowsleeptime;

	@Override
	public String toString() {
		return "ShowData [" + year + "-" + month + "-" + day + ", dayspadd=" + dayspadd + ", steps=" + steps
				+ ", activityTime=" + activityTime + ", calories=" + calories + ", distance=" + distance
				+ ", sleepTime=" + sleepTime + ", value=" + value + ", depthsleeptime=" + depthsleeptime
				+ ", shallowsleeptime=" + shallowsleeptime + "]";
	}
}

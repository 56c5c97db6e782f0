package com.ixreno.util;

/**
 * 睡眠数据计算。slept每15分钟一个值：0未睡，1浅睡，2深睡；sleepTime为睡着的15分钟数。
 */
public class DataUtils {

	/**
	 * 睡眠质量：深睡占睡眠时间的百分比，没有睡眠时为0
	 */
	public static int getSleepValue(int[] slept, int sleepTime) {
		if (sleepTime <= 0) {
			return 0;
		}
		return getDepthValue(slept, sleepTime) * 100 / sleepTime;
	}

	/**
	 * 深睡的15分钟数
	 */
	public static int getDepthValue(int[] slept, int sleepTime) {
		return count(slept, 2);
	}

	/**
	 * 浅睡的15分钟数
	 */
	public static int getShallowValue(int[] slept, int sleepTime) {
		return count(slept, 1);
	}

	private static int count(int[] slept, int value) {
		int n = 0;
		for (int i = 0; i < slept.length; i++) {
			if (slept[i] == value) {
				n++;
			}
		}
		return n;
	}
}

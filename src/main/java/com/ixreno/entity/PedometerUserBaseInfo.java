package com.ixreno.entity;

/**
 * 用户基本信息
 */
public class PedometerUserBaseInfo {
	public int sex;
	public int age;
	public int height;
	public int weight;
	/** 步长 */
	public int stride;
}

/*
 * Holds a user's profile and device details as serializable fields; every field except the boolean
 * gender is a string and starts out null.
 */
package com.solmeLia.lib.classes;

import java.io.Serializable;

public class UserBase implements Serializable{
	
	public String age;
	public boolean gender;
	public String height;
	public String weight;
	public String unit;
	public String strideLength;
	public String weeklyGoal;
	public String dailyGoal;
	public String sex;
	
	public String deviceID;
	public String deviceTime;
}

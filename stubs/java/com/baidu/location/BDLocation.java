/*
 * A plain stand-in for the Baidu location SDK: one location fix. LocationClient fills it from the
 * run's settings. It can be put into an Intent.
 */
package com.baidu.location;

import java.io.Serializable;

public class BDLocation implements Serializable {
	private double latitude;
	private double longitude;
	float radius;
	String addrStr;
	String city;
	String cityCode;
	String street;

	public BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getStreet() {
		return street;
	}
}

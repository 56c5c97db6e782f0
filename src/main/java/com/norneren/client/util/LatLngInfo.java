package com.norneren.client.util;

import java.io.Serializable;

/**
 * 可放入Intent的经纬度
 */
public class LatLngInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public double lat;
	public double lng;

	public LatLngInfo() {
	}

	public LatLngInfo(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
}

/*
 * A route station's address for the line adapter, plus an unset map position.
 */
package com.norneren.client.study.bean;

import com.baidu.mapapi.model.LatLng;

public class LineBean {
	public String address;
	public LatLng latLng;

	public LineBean(String address) {
		this.address = address;
	}
}

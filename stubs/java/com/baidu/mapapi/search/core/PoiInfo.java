/*
 * A plain stand-in for the Baidu search SDK: one place of a result.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String address;
	public LatLng location;
	public String uid;

	public PoiInfo() {
	}
}

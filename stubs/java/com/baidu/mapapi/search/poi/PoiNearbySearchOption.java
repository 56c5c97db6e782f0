/*
 * A plain stand-in for the Baidu search SDK: a keyword search around a point.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
	public PoiNearbySearchOption() {
	}

	public PoiNearbySearchOption location(LatLng centre) {
		return this;
	}

	public PoiNearbySearchOption keyword(String keyword) {
		return this;
	}

	public PoiNearbySearchOption radius(int metres) {
		return this;
	}

	public PoiNearbySearchOption pageNum(int page) {
		return this;
	}

	public PoiNearbySearchOption pageCapacity(int size) {
		return this;
	}
}

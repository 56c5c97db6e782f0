/*
 * A plain stand-in for the Baidu search SDK: the point to look up.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
	public ReverseGeoCodeOption() {
	}

	public ReverseGeoCodeOption location(LatLng point) {
		return this;
	}
}

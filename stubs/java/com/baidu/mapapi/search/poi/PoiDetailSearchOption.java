/*
 * A plain stand-in for the Baidu search SDK: the place whose details are wanted.
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
	public PoiDetailSearchOption() {
	}

	public PoiDetailSearchOption poiUid(String uid) {
		return this;
	}
}

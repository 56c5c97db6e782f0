/*
 * A plain stand-in for the POI overlay of the Baidu map SDK's demo: it keeps the result and draws
 * none of its POIs.
 */
package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.poi.PoiResult;

public class PoiOverlay extends OverlayManager {
	private PoiResult poiResult;

	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(PoiResult result) {
		poiResult = result;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	public boolean onPoiClick(int index) {
		return false;
	}

	public List<OverlayOptions> getOverlayOptions() {
		return new ArrayList<OverlayOptions>();
	}

	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}

/*
 * A plain stand-in for the overlay helpers of the Baidu map SDK's demo: addToMap adds the
 * subclass's overlays to the map; there is no drawn span to zoom to.
 */
package com.baidu.mapapi.overlayutil;

import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap baiduMap;

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public void addToMap() {
		for (OverlayOptions options : getOverlayOptions()) {
			baiduMap.addOverlay(options);
		}
	}

	public void zoomToSpan() {
	}

	public boolean onPolylineClick(Polyline polyline) {
		return false;
	}
}

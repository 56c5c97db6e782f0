/*
 * A plain stand-in for the Baidu map SDK: a line to add. Nothing is drawn.
 */
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class PolylineOptions extends OverlayOptions {
	public PolylineOptions() {
	}

	public PolylineOptions width(int widthPx) {
		return this;
	}

	public PolylineOptions color(int argb) {
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		return this;
	}
}

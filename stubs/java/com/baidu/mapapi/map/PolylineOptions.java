/*
 * A plain stand-in for the Baidu map SDK: a line to add, of two points at least. Nothing is drawn.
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

	/** A line has two points at least. */
	public PolylineOptions points(List<LatLng> points) {
		if (points.size() < 2) {
			throw new IllegalArgumentException("a line needs two points at least, not " + points.size());
		}
		return this;
	}
}

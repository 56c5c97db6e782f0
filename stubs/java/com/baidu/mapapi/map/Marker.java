/*
 * A plain stand-in for the Baidu map SDK: a marker on the map. It shows as an empty child view of
 * the MapView, tagged with the marker; a click on that view calls the map's marker click listener.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final BaiduMap map;
	private final View view;
	private final String title;
	private final Bundle extraInfo;
	private final LatLng position;

	Marker(final BaiduMap map, MarkerOptions options) {
		this.map = map;
		title = options.title;
		extraInfo = options.extraInfo;
		position = options.position;
		view = new View(map.mapView.getContext());
		view.setTag(this);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map.markerClickListener != null) {
					map.markerClickListener.onMarkerClick(Marker.this);
				}
			}
		});
		map.mapView.addView(view);
	}

	public String getTitle() {
		return title;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		map.overlays.remove(this);
		map.mapView.removeView(view);
	}
}

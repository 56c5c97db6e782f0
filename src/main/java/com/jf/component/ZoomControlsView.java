package com.jf.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;

/**
 * Zoom-in and zoom-out buttons for a map view; each tap changes the zoom level by one, and a button
 * is disabled at the last level.
 */
public class ZoomControlsView extends LinearLayout implements View.OnClickListener {
	private static final float MIN_LEVEL = 3f;
	private static final float MAX_LEVEL = 21f;
	private final Button mZoomIn;
	private final Button mZoomOut;
	private BaiduMap mBaiduMap;

	public ZoomControlsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mZoomIn = new Button(context);
		mZoomIn.setText("+");
		mZoomIn.setOnClickListener(this);
		addView(mZoomIn);
		mZoomOut = new Button(context);
		mZoomOut.setText("-");
		mZoomOut.setOnClickListener(this);
		addView(mZoomOut);
	}

	public void setMapView(MapView mapView) {
		mBaiduMap = mapView.getMap();
	}

	@Override
	public void onClick(View v) {
		if (mBaiduMap == null) {
			return;
		}
		float level = mBaiduMap.getMapStatus().zoom + (v == mZoomIn ? 1 : -1);
		level = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(level));
		mZoomIn.setEnabled(level < MAX_LEVEL);
		mZoomOut.setEnabled(level > MIN_LEVEL);
	}
}

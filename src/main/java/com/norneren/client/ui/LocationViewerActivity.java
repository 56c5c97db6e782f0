/*
 * Shows one shared location on a map. The sender's name comes from the "owner" extra, and the
 * coordinates come from the "latitude" and "longitude" string extras. setMapEvent sets zoom 14
 * first. If both coordinates are non-zero, a marker is added and the map is centred on it;
 * otherwise only a log line is written. The map view is resumed and destroyed along with the
 * activity.
 */
package com.norneren.client.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.norneren.client.R;
import com.norneren.client.util.LogUtil;

public class LocationViewerActivity extends LemiActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationviewer);
		
		// Must run before the coordinate code below, because it assigns mBaiduMap.
		setMapEvent();
		setBackEvent();
		TextView owner = (TextView)findViewById(R.id.owner);
		owner.setText(getIntent().getStringExtra("owner"));
		
		// The coordinates arrive as text and are parsed here, so the caller must pass numeric
		// strings such as "39.9".
		double latitude = Double.valueOf(getIntent().getStringExtra("latitude"));
		double longitude = Double.valueOf(getIntent().getStringExtra("longitude"));
		// A zero in either coordinate counts as no location; for example, latitude 0 with
		// longitude 116 draws no marker.
		if(latitude!=0&&longitude!=0) {
			// 显示一个Marker
			LatLng point = new LatLng(latitude, longitude); 
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_locate_mapmark_current);
			OverlayOptions item = new MarkerOptions().position(point).icon(bitmap);
			mBaiduMap.addOverlay(item);
			
			// Recentres on the marker while keeping the zoom of 14 set in setMapEvent.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
			mBaiduMap.setMapStatus(u);
		}
		else {
			LogUtil.d("locationview", "xy is 0");
		}
	}

	private void setMapEvent() {
        mMapView = (MapView)findViewById(R.id.bmapsView);
        mBaiduMap = mMapView.getMap();
        // 设置缩放比例
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	/**
	 * Casts the application object to LemiApp.
	 */
	public LemiApp getApp() {
		return (LemiApp)getApplication();
	}
}

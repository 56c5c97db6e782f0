/*
 * A map screen for choosing a location to share. onCreate zooms the map to 14 and turns on the
 * my-location layer. It also starts a LocationClient with GPS, bd09ll coordinates and a 1000 ms
 * interval, which feeds MyLocationListenner. Each fix updates the location dot; the first fix also
 * centres the map and presets currentPt. A map tap moves currentPt, recentres the map and replaces
 * the single marker, and the OK button returns that point as result 5. The client is stopped in
 * onPause and restarted in onResume.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.norneren.client.R;
import com.norneren.client.util.Util;

public class LocationShareActivity extends LemiActivity {
	// 定位相关
	LocationClient mLocClient;
	/**
	 * Registered with mLocClient in onCreate, so it receives every periodic fix.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cycled NORMAL → FOLLOWING → COMPASS → NORMAL by requestLocButton; the button text is set to
	 * match each mode.
	 */
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	MapView mMapView;
	BaiduMap mBaiduMap;
	/**
	 * Cleared on the first fix, so only that fix moves the camera; later fixes just move the
	 * location dot.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	
	Button requestLocButton;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	
	/**
	 * The point that will be shared. It is set by the first fix or by a map tap, and it stays null
	 * until then, which makes the OK button ask for a tap.
	 */
	private LatLng currentPt;
	/**
	 * One icon shared by every marker this screen draws; it is recycled in onDestroy.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_locate_mapmark_current);
	/**
	 * The only marker on the map; showMaker removes it before adding the next one.
	 */
	private Marker mMarkerA;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.locationshare);

		requestLocButton = (Button) findViewById(R.id.button1);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		requestLocButton.setText("普通");
		setBackEvent();
		setOkEvent();
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (mCurrentMode) {
				case NORMAL:
					requestLocButton.setText("跟随");
					mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
					// Each mode change rebuilds the configuration with direction enabled and
					// mCurrentMarker as the custom icon.
					mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, true, mCurrentMarker));
					break;
				case FOLLOWING:
					requestLocButton.setText("罗盘");
					mCurrentMode = MyLocationConfiguration.LocationMode.COMPASS;
					mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, true, mCurrentMarker));
					break;
				case COMPASS:
					requestLocButton.setText("普通");
					mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
					mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, true, mCurrentMarker));
					break;
				}
			}
		};
		requestLocButton.setOnClickListener(btnClickListener);


		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		// 设置缩放比例
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms, so onReceiveLocation keeps firing while the client runs.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * @param point 点击的地理坐标
			 */
			public void onMapClick(LatLng point) {
				currentPt = point;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentPt);
				mBaiduMap.setMapStatus(u);
				showMaker(point);
			}
			/**
			 * 地图内 Poi 单击事件回调函数
			 * @param poi 点击的 poi 信息
			 */
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
	}
	
	private void showMaker(LatLng point) {
		// Removing the old marker first keeps at most one marker on the map; zIndex 9 draws it
		// above lower overlays.
		if(mMarkerA!=null) {
			mMarkerA.remove();
		}
			
		OverlayOptions ooA = new MarkerOptions().position(point).icon(bdA).zIndex(9);
		mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
	}

	private void setOkEvent() {
		Button btn = (Button)findViewById(R.id.btn_ok);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(currentPt!=null){
					Intent intent = new Intent();
					// Coordinates are sent as strings with String.valueOf (for example 116.4
					// becomes "116.4") under result code 5, and then the screen closes through
					// onBackPressed.
					intent.putExtra("long", String.valueOf(currentPt.longitude));
					intent.putExtra("lat", String.valueOf(currentPt.latitude));
					setResult(5, intent);
					LocationShareActivity.this.onBackPressed();
				}
				else{
					Util.toast("请点击地图选定分享的位置");
				}
			}
			
		});
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				// Presetting the point lets the user press OK without tapping, sharing the first
				// fix.
				currentPt = ll;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		// Stops location updates while the screen is hidden; onResume restarts the client only if
		// it is not already running.
		mLocClient.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before super.onDestroy, and the shared marker icon is recycled
		// after it.
		mMapView.onDestroy();
		super.onDestroy();
		// 回收 bitmap 资源
		bdA.recycle();
	}

}

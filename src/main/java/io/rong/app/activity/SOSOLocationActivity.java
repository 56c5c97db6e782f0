package io.rong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.norneren.client.R;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.Util;

/**
 * Map location picker. It opens at the caller's point (extras "x" longitude, "y" latitude and its
 * "address"), else at the first location fix; a tap on the map picks a point and its address is
 * looked up. OK returns result 123 with the strings "x" (longitude), "y" (latitude), "location"
 * (place name) and "detailaddress" (full address).
 */
public class SOSOLocationActivity extends LemiActivity {

	public static final int RESULT_LOCATION = 123;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private GeoCoder mGeoCoder;
	private BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.ic_locate_mapmark_current);
	private Marker mMarker;
	private LatLng mPoint;
	private String mLocation;
	private String mDetailAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soso_location);
		setBackEvent();
		setOkEvent();

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(LatLng point) {
				selectPoint(point, null);
			}

			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			// Answers come in the order asked, so the last one is for the point picked last. A point
			// the lookup can't name keeps the name it was picked with.
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					return;
				}
				mDetailAddress = result.getAddress();
				if (result.getPoiList() != null && !result.getPoiList().isEmpty()) {
					mLocation = result.getPoiList().get(0).name;
				} else {
					mLocation = mDetailAddress;
				}
				setItemText(R.id.tv_address, mDetailAddress);
			}
		});

		String x = getIntent().getStringExtra("x");
		String y = getIntent().getStringExtra("y");
		if (x != null && y != null) {
			selectPoint(new LatLng(Double.parseDouble(y), Double.parseDouble(x)), getIntent().getStringExtra("address"));
		} else {
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(new BDLocationListener() {
				public void onReceiveLocation(BDLocation location) {
					// a fix picks the point only while the user has picked none
					if (location != null && mPoint == null) {
						selectPoint(new LatLng(location.getLatitude(), location.getLongitude()), location.getAddrStr());
					}
				}
			});
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	/**
	 * Until the lookup answers, the point is named by the given address, or by its coordinates.
	 */
	private void selectPoint(LatLng point, String address) {
		mPoint = point;
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		if (mMarker != null) {
			mMarker.remove();
		}
		mMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(bdA).zIndex(9));
		if (TextUtils.isEmpty(address)) {
			address = point.latitude + "," + point.longitude;
		}
		mLocation = address;
		mDetailAddress = address;
		setItemText(R.id.tv_address, mDetailAddress);
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
	}

	private void setOkEvent() {
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPoint == null) {
					Util.toast("请点击地图选择位置");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("x", String.valueOf(mPoint.longitude));
				intent.putExtra("y", String.valueOf(mPoint.latitude));
				intent.putExtra("location", mLocation);
				intent.putExtra("detailaddress", mDetailAddress);
				setResult(RESULT_LOCATION, intent);
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapView.onDestroy();
		super.onDestroy();
		bdA.recycle();
	}
}

/*
 * Shows a Baidu map with the device's position and a driving route between two fixed coordinates,
 * plus a message row that opens SchoolBusLineActivity. initView calls initMap, which creates the
 * location client and the route search and attaches their listeners. onCreate then starts the
 * driving search, and its result listener draws the first route returned. MyLocationListener
 * receives repeated fixes, updates the location layer and moves the map only on the first fix. The
 * lifecycle methods stop and restart location updates and pass pause, resume and destroy on to the
 * MapView.
 */
package com.norneren.client.study.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.leme.jf.client.base.LemeBaseActivity;
import cc.leme.jf.client.view.MarqueeTextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.norneren.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @类详细说明 校车
 */
public class SchoolBusActivity extends LemeBaseActivity {
    private ImageView ivBack;
    private RelativeLayout rl_school_bus_message;
    private MarqueeTextView tv_school_bus_message2;


    private MapView mapView;
    private BaiduMap mBaiduMap;
    private PoiSearch mPoiSearch;
    private LocationClient mLocationClient = null;
    private RoutePlanSearch mSearch = null;
    private BitmapDescriptor mCurrentMarker;

    /**
     * Created with the activity, registered with the location client in initMap and unregistered
     * in onDestroy.
     */
    private BDLocationListener myListener = new MyLocationListener();

    /**
     * Both are overwritten by every location fix with the SDK's city and address strings, so they
     * hold the latest values.
     */
    private String city = "深圳市";
    private String address = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_bus);
        // mSearch is assigned only in initMap, which initView calls. The drivingSearch below needs
        // it to be non-null, so initActivity must already have run initView at this point.
        initActivity();

        // 起点
        LatLng startLatLng = new LatLng(22.574544873509655, 113.93642661157223);// 起点的位置
        // 终点
        LatLng endLatLng = new LatLng(22.527065062863212, 113.93492644137106);// 终点的位置
        PlanNode stNode = PlanNode.withLocation(startLatLng);
        PlanNode enNode = PlanNode.withLocation(endLatLng);
        // The search is asynchronous, and its result arrives in onGetDrivingRouteResult of the
        // listener set in initMap.
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rl_school_bus_message = (RelativeLayout) findViewById(R.id.rl_school_bus_message);
        tv_school_bus_message2 = (MarqueeTextView) findViewById(R.id.tv_school_bus_message2);
        mapView = (MapView) findViewById(R.id.bmapView);

        // The marquee row shows a fixed label and is not updated from any data.
        tv_school_bus_message2.setText("TCL国际E城");
        initMap();
    }

    /**
     * Starts the location client right away. The location layer must be enabled on the map for
     * setMyLocationData in MyLocationListener to show anything.
     */
    private void initMap() {
        //获取地图控制器
        mBaiduMap = mapView.getMap();
        //实例化定位监听器
        mLocationClient = new LocationClient(getApplicationContext());
        //设置定位参数
        initLocationClientOption();
        //注册定位监听器
        mLocationClient.registerLocationListener(myListener);
        //开始定位
        mLocationClient.start();

        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        mPoiSearch = PoiSearch.newInstance();

        // The route search is created here, and its listener is attached before any search is sent
        // from onCreate.
        mSearch = RoutePlanSearch.newInstance();
        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                // A walking result that is missing or failed is ignored without any message to the
                // user.
                if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    //起终点或途经点地址有岐义
                    return;
                }
                if (walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
                // A failed transit result shows a not-found toast and draws nothing.
                if (transitRouteResult == null || transitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(SchoolBusActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (transitRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    //起终点或途经点地址有岐义
                    return;
                }
                if (transitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                // A missing or failed driving result shows the not-found toast and returns, so the
                // code below only sees results with NO_ERROR.
                if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(SchoolBusActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    //起终点或途经点地址有岐义
                    return;
                }
                if (drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                } else {
                    // The overlay also becomes the marker click listener, so taps on its start,
                    // end and step markers go to it.
                    DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
                    mBaiduMap.setOnMarkerClickListener(overlay);
                    if (drivingRouteResult.getRouteLines() != null && drivingRouteResult.getRouteLines().size() > 0) {
                        data = drivingRouteResult.getRouteLines();
                        // The map is cleared before the route is added, which removes earlier
                        // overlays. Only the first of the returned route lines is drawn, and the
                        // camera zooms to fit it.
                        mBaiduMap.clear();
                        overlay.setData(drivingRouteResult.getRouteLines().get(0));
                        overlay.addToMap();
                        overlay.zoomToSpan();
                    }
                }
            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        };
        mSearch.setOnGetRoutePlanResultListener(listener);
    }

    /**
     * Holds the route lines from the last successful driving search.
     */
    List<DrivingRouteLine> data = new ArrayList<DrivingRouteLine>();

    /**
     * 设置定位参数
     **/
    private void initLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，默认gcj02，设置返回的定位结果坐标系
        option.setCoorType("bd09ll");
        //可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
        int span = 30000;
        // With 30000 set, the client repeats fixes at this interval, so onReceiveLocation runs
        // about every 30 seconds while the client is started.
        option.setScanSpan(span);
        //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAddress(true);
        //可选，默认false,设置是否使用gps
        option.setOpenGps(true);
        //可选，默认false，设置是否当GPS有效时按照1S或1S以上的间隔回调GPS结果
        option.setLocationNotify(true);
        //可选，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        // The options are applied here, before initMap registers the listener and calls start.
        mLocationClient.setLocOption(option);
    }

    @Override
    protected void setListenerToView() {
        // Both clicks go to onClick below, which tells them apart by view id.
        ivBack.setOnClickListener(this);
        rl_school_bus_message.setOnClickListener(this);

    }

    @Override
    protected void reqeustNetworkData() {
        // Only checks the network state and returns, and no request is sent either way.
        if (!checkNetState()) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the back icon and the message row are
        // handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.rl_school_bus_message:
                // Uses the base activity's startActivity helper, which takes a class, with no
                // extras.
                startActivity(SchoolBusLineActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location == null || mapView == null) {
                return;
            }
            // Accuracy and coordinates come from the fix in bd09ll, matching the map. The
            // direction is always 100 degrees.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 方向信息，顺时针0-360
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            //设置定位数据
            mBaiduMap.setMyLocationData(locData);
            // getAddrStr and getCity have values because setIsNeedAddress(true) was set in
            // initLocationClientOption.
            address = location.getAddrStr();
            city = location.getCity();
            // Only the first fix after the activity is created moves the camera. Later fixes just
            // move the location marker, so the user can pan away freely.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }


    }

    /**
     * Set to false after the first fix and never set back, so recentring happens once per activity
     * instance.
     */
    boolean isFirstLoc = true;

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates while the screen is hidden. onResume restarts them, and the isStarted
        // checks stop a second start or stop.
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener and destroys both search objects and the map view.
        mLocationClient.unRegisterLocationListener(myListener);
        mPoiSearch.destroy();
        mSearch.destroy();
        mapView.onDestroy();
    }

}

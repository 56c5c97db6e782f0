/*
 * A map screen for viewing and editing one circular fence, made of a center point and a radius
 * whose seek bar spans 200 to 20000 metres. On create it queries the server, and the reply fills
 * the shared center, radius, id and name fields and marks the center as chosen; until a center is
 * chosen, location fixes move it. A map tap sets the center and starts a reverse geocode whose
 * address becomes the fence name, while the seek bar and the plus and minus buttons change the
 * radius. Saving posts an add request when no fence id is known and a modify request otherwise.
 * The fence is drawn as the map's my-location marker, with the radius as its accuracy circle.
 */
package com.norneren.client.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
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
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MyOrientationListener;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class EFencesActivity extends LemiActivity implements View.OnClickListener, BaiduMap.OnMapClickListener {

    private String TAG = "EFencesActivity";
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private TextView mSave;

    /**
     * One listener instance is kept so that onStop and onRestart unregister and register the same
     * object.
     */
    private MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Cleared on the first fix, so the camera is moved to the user only once.
     */
    private boolean isFirstLoc = true;
    /**
     * Set by a map tap or by a loaded fence; after that, incoming location fixes no longer move
     * the center or redraw the marker.
     */
    private boolean mIsClik = false;
    private int minFence = 200;      // 最小范围
    private int maxFence = 20000;    // 最大范围
    private int addOrSubValue = 10;   // 点击加减按钮增减值
    /**
     * Radius in metres; seek bar progress is this value minus minFence, so 450 m is progress 250.
     */
    private float currentFence = minFence;  // 当前范围
    private float currentDirection = 0.0f;
    /**
     * The fence center in bd09ll coordinates, written by location fixes, map taps and the server
     * reply, and sent to the server on save.
     */
    private double currentLat = 0.0;
    private double currentLon = 0.0;

    GeoCoder mSearch = null;

    private BDLocation mBdLocation;
    private TextView fenceAddress;
    private TextView fenceText;
    LocationClient mLocClient;

    private SeekBar fenceSeekBar = null;
    private MyOrientationListener orientationListener = null;
    private EditText fenceEditText;
    private BaiduMap.OnMyLocationClickListener listener;
    private String optionName = "fence";
    /**
     * Empty means no stored fence is known, and save() then sends an add request instead of a
     * modify request.
     */
    private String fenceId = "";
    private String areaState = "0";
    /**
     * These keys are used both to read the server reply and to build the add and modify requests.
     */
    private String FENCE_ID = "id";
    private String FENCE_LON = "x";
    private String FENCE_LAT = "y";
    private String FENCE_R = "r";
    private String FENCE_AREASTATE = "areastate";
    private String FENCE_OPTIONNAME = "optionName";

    private TextView fenceSub;
    private TextView fenceAdd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence);
        mSave = (TextView) findViewById(R.id.tv_save);
        fenceSeekBar = (SeekBar) findViewById(R.id.fence_seekBar);
        fenceEditText = (EditText) findViewById(R.id.et_fence_radius);
        fenceText = (TextView) findViewById(R.id.fence_text);
        fenceAddress = (TextView) findViewById(R.id.fence_address);
        fenceSub = (TextView) findViewById(R.id.tv_fence_sub);
        fenceAdd = (TextView) findViewById(R.id.tv_fence_add);

        // The seek bar counts from zero, so its max is the span 19800, and progress is turned back
        // into metres by adding minFence.
        fenceSeekBar.setMax(maxFence - minFence);
        setProgress();
        fenceSeekBar.setOnSeekBarChangeListener(new FenceSeekBarChangeListenerImp());
        mSave.setOnClickListener(this);
        fenceSub.setOnClickListener(this);
        fenceAdd.setOnClickListener(this);

        setBackEvent();

        getFenceData();
        // Must run before initMap, which installs the click listener built here on the map.
        initLocationListener();
        initMap();
    }


    private void initOritationListener() {
        // The heading reported here lands in currentDirection, which every MyLocationData built in
        // this class uses as the marker direction.
        orientationListener = new MyOrientationListener(getApplicationContext());
        orientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                currentDirection = x;
            }
        });
    }

    private void initLocationListener() {
        listener = new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {
                // Returning true consumes taps on the location marker.
                return true;
            }
        };
    }

    /**
     * Redraws the marker at the current center with the given radius, leaving the icon
     * configuration unchanged; the radius controls call this after a change.
     */
    public void setFence(float radius){
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(radius)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(currentDirection).latitude(currentLat)
                .longitude(currentLon).build();
        mBaiduMap.setMyLocationData(locData);
    }
    private void setProgress() {
        // For example, currentFence 200 gives progress 0 and 20000 gives 19800.
        fenceSeekBar.setProgress((int) (currentFence - minFence));
    }

    private void initLocation() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A scan span of 30000 ms requests a fix about every 30 seconds while the client runs.
        option.setScanSpan(30000);   //每30s定位一次
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.mv_mapview);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17f));

        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMyLocationClickListener(listener);      //设置定位图层的点击事件
        mBaiduMap.setOnMapClickListener(this);

        initLocation();

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                Log.d(TAG,"--"+result.toString());
                // The resolved address becomes the fence name that save() sends.
                optionName = result.getAddress();
                fenceAddress.setText(result.getAddress());
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                Log.d(TAG,"--"+result.toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                save();
                break;
            case R.id.tv_fence_sub:
                sub();
                break;
            case R.id.tv_fence_add:
                add();
                break;
            default:
                break;
        }
    }

    /**
     * Raises progress by 10, capped at 19800, then derives the radius from the bar; progress 19795
     * becomes 19800, which is a radius of 20000 m.
     */
    private void add() {
        int fence = fenceSeekBar.getProgress();
        if ((addOrSubValue + fence) < (maxFence - minFence)) {
            fenceSeekBar.setProgress(addOrSubValue + fence);
        } else {
            fenceSeekBar.setProgress(maxFence - minFence);
        }
        currentFence = (fenceSeekBar.getProgress()) + minFence;
        setFence(currentFence);
        fenceText.setText((int) currentFence + getString(R.string.fence_m));
    }

    /**
     * Lowers progress by 10, floored at 0; progress 5 becomes 0, which is a radius of 200 m.
     */
    private void sub() {
        int fence = fenceSeekBar.getProgress();
        if ((fence - addOrSubValue) > 0) {
            fenceSeekBar.setProgress(fence - addOrSubValue);
        } else {
            fenceSeekBar.setProgress(0);
        }
        currentFence = (fenceSeekBar.getProgress()) + minFence;
        setFence(currentFence);
        fenceText.setText((int) currentFence + getString(R.string.fence_m));
    }

    /**
     * Builds an add or modify request from the current center, radius and name, then posts it.
     */
    private void save() {
        JSONObject request = null;
        if (fenceId.isEmpty()) {
            request = doAdd().getJsonObject();
        } else {
            request = doModify().getJsonObject();
        }
        LogUtil.d(TAG, request.toString());

        MyRequest.requestPost("http://www.server.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                showData(result);
                // After an add, the fence is queried again so fenceId gets the server's id and the
                // next save becomes a modify; this runs on any reply that reaches onMySuccess,
                // whatever its code.
                if (fenceId.isEmpty()) {
                    getFenceData();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
            }
        });
    }

    /**
     * A code of "0" shows the success dialog and any other code shows the failure dialog; a reply
     * without code throws, which is only logged, so no dialog appears.
     */
    public void showData(JSONObject jo) {
        try {
            if ("0".equals(jo.getString("code"))) {
                showDialogOne(this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.save_success));
            } else {
                showDialogOne(this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.save_failed));
            }
        } catch (Exception ex) {
            LogUtil.d("lemi", "qry call out", ex);
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // map view 销毁后不再处理新接收的位置
                if (mMapView == null) {
                    return;
                }
                // 已选定围栏中心后不再用定位结果覆盖
                if (mIsClik) {
                    return;
                }
                LogUtil.d(TAG, "mylocation");
                // Until a center is chosen, the circle follows the user's position with the
                // current radius.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(currentFence)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(currentDirection).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.sc_locate);
                MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, bitmap);
                mBaiduMap.setMyLocationConfigeration(config);
                mBaiduMap.setMyLocationData(locData);
                if (isFirstLoc) {
                    isFirstLoc = false;

                    LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                    mBaiduMap.animateMapStatus(u);
                }
                // The latest fix's coordinates become the fence center, so a save before any tap
                // uses the user's position.
                mBdLocation = location;

                currentLat = location.getLatitude();
                currentLon = location.getLongitude();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

        // The flag is set first so later location fixes cannot overwrite the tapped center.
        mIsClik = true;
        currentLat = latLng.latitude;
        currentLon = latLng.longitude;

        ReverseGeoCodeOption g = new ReverseGeoCodeOption();
        g.location(latLng);
        // The reverse geocode is asynchronous; its address arrives later in the geocoder listener.
        getPosition(g);

        setFence();

    }


    /**
     * 地图点击监听接口
     */
    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Returning false leaves taps on map points of interest unhandled here.
        return false;
    }

    @Override
    protected void onStart() {
        mBaiduMap.setMyLocationEnabled(true);
        super.onStart();
    }


    /**
     * 获取电子围栏数据
     */
    private void getFenceData() {
        // Action 1 is a query; the reply goes through showData(String), which fills the fence
        // fields.
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());

        MyRequest.requestPost("http://www.server.example/jsonclient", request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                showData(result.toString());
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
            }
        });
    }

    @Override
    protected void onStop() {
        // Turns off the location layer and detaches and stops the location client while the screen
        // is not visible.
        mBaiduMap.setMyLocationEnabled(false);
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reattaches the same listener; onResume then restarts the client if it is not running.
        mLocClient.registerLocationListener(myListener);
    }


    /**
     * 设置电子围栏
     *
     * @param response
     */
    @Override
    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if ("0".equals(jo.getString("code"))) {
                JSONArray ja = jo.getJSONArray("body");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject json = ja.getJSONObject(i);

                    if (!json.isNull(FENCE_ID)) {
                        fenceId = json.getString(FENCE_ID);
                    }
                    if (!json.isNull(FENCE_LON)) {
                        // Coordinates are parsed through float before being stored in the double
                        // fields.
                        currentLon = Float.parseFloat(json.getString(FENCE_LON));
                    }
                    if (!json.isNull(FENCE_LAT)) {
                        currentLat = Float.parseFloat(json.getString(FENCE_LAT));
                    }
                    // A loaded fence counts as a chosen center, so location fixes stop moving it.
                    mIsClik = true;
                    if (!json.isNull(FENCE_R)) {
                        currentFence = Float.parseFloat(json.getString(FENCE_R));
                        fenceText.setText((int) currentFence + getString(R.string.fence_m));
                        setProgress();
                    }
                    if (!json.isNull(FENCE_AREASTATE)) {
                        areaState = json.getString(FENCE_AREASTATE);
                    }
                    if (!json.isNull(FENCE_OPTIONNAME)) {
                        optionName = json.getString(FENCE_OPTIONNAME);
                    }

                    ReverseGeoCodeOption theGeoCodeOption = new ReverseGeoCodeOption();
                    theGeoCodeOption.location(new LatLng(currentLat, currentLon));
                    // Each entry starts a reverse geocode for its center; when it returns, its
                    // address replaces optionName.
                    getPosition(theGeoCodeOption);
                    setFence();
                }
            }

        } catch (Exception ex) {
            LogUtil.d("lemi", "qry call out", ex);
        }
        // The base handler runs after parsing, even when parsing failed.
        super.showData(response);
    }


    // 设置电子围栏
    private void setFence() {

        // Unlike the one-argument overload, this also enables the layer and resets the icon
        // configuration, so it is used after the center changes.
        mBaiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(currentFence)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(currentDirection).latitude(currentLat)
                .longitude(currentLon).build();
        mBaiduMap.setMyLocationData(locData);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.sc_locate);
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, bitmap);
        mBaiduMap.setMyLocationConfigeration(config);

    }

    public JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        // Every request carries cmd 73 with the current child's tid and the cid; action selects
        // the operation.
        req.put("cmd", "73");
        req.put("action", "1");
        req.put("tid", getApp().getCurChild().getTid());
        req.put("cid", getApp().getCid());
        return req;
    }

    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "73");
        // Action 2 adds a fence; the radius is truncated to whole metres, so 250.7 is sent as
        // "250".
        req.put("action", "2");
        req.put("tid", getApp().getCurChild().getTid());
        req.put("cid", getApp().getCid());
        req.put(FENCE_LON, "" + currentLon);
        req.put(FENCE_LAT, "" + currentLat);
        req.put(FENCE_OPTIONNAME, optionName);
        req.put(FENCE_R, "" + (int) currentFence);
        return req;
    }

    private JsonRequest doModify() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "73");
        // Action 3 modifies the fence named by fenceId with the same fields as an add.
        req.put("action", "3");
        req.put("tid", getApp().getCurChild().getTid());
        req.put("cid", getApp().getCid());
        req.put(FENCE_LON, "" + currentLon);
        req.put(FENCE_LAT, "" + currentLat);
        req.put(FENCE_OPTIONNAME, optionName);
        req.put(FENCE_R, "" + (int) currentFence);
        req.put(FENCE_ID, fenceId);
        return req;
    }

    public void getPosition(ReverseGeoCodeOption g) {
        // The placeholder shows until the geocoder listener replaces it with the resolved address.
        fenceAddress.setText(getString(R.string.fence_address_searching));
        mSearch.reverseGeoCode(g);
    }

    private class FenceSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener {


        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // While dragging, only the radius value follows the bar; the marker and label update
            // once the touch ends.
            currentFence = minFence + i;
            Log.d("currentFence", "" + currentFence);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the radius is derived again from the final progress, then shown and
            // drawn.
            currentFence = minFence + seekBar.getProgress();
            fenceText.setText((int) currentFence + getString(R.string.fence_m));
            setFence(currentFence);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //开启定位
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
        mMapView.onResume();
        // Page and visit statistics started here are closed by the matching calls in onPause.
        MobclickAgent.onPageStart(UmengEventKey.more_fence);  //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.more_fence); //统计次数

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates while the screen is in the background.
        if (mLocClient.isStarted()) {
            mLocClient.stop();
        }
        mMapView.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.more_fence);
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (orientationListener != null) {
            // orientationListener is only non-null if initOritationListener has run.
            orientationListener.stop();
        }
    }
}

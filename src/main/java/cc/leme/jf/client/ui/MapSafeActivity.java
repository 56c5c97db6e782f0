/*
 * Shows the tracked children, the parent's own position and, for the current child, home and
 * school markers on a Baidu map, and offers nearby place search, routes, street view, sharing and
 * calling from one screen. Markers are not added one at a time. Redraws clear the map and rebuild
 * it from the shared overlayList, which showChildren, initMyLocation, showDistance and the
 * long-press handler fill and MyOverlayManager hands to the map. Three sources end in such a
 * redraw: location SDK results, a one-minute timer posting to the handler, and the photo download
 * whose FINISH message redraws with zoom-to-fit. Reverse geocoding fills the address labels
 * asynchronously. A POI search swaps the marker click listener to the POI overlay, and
 * showChildren or showMyLocation restore it.
 */
package cc.leme.jf.client.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.model.FileInfo;
import cc.leme.jf.client.view.GalleryView;
import cc.leme.jf.client.view.GalleryViewAdapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jf.component.ZoomControlsView;
import com.norneren.client.R;
import com.norneren.client.service.ChildBean;
import com.norneren.client.ui.BindLocDvicesActivity;
import com.norneren.client.ui.DeputyActivity;
import com.norneren.client.ui.FootprintsActivity;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LatLngInfo;
import com.norneren.client.util.LatLngUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.net.downloader.DownloadService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MapSafeActivity extends LemiActivity implements View.OnClickListener, OnGetPoiSearchResultListener,
        OnGetSuggestionResultListener {
    /**
     * MapView 是地图主控件
     */
    MapView mMapView;
    BaiduMap mBaiduMap;
    private TextView location_addressName;
    private TextView location_detailAddress;
    private TextView location_way;
    private TextView location_time;
    private TextView distance_action, current_name;
    private RelativeLayout rl_distance;
    private EditText et_searchAddress;
    private Button tv_searchAddress;
    private SlidingDrawer mDrawer;
    private String photoPathString;
    private ImageView curChildImageView, locateImageView;
    private GalleryViewAdapter galleryViewAdapter;
    private GalleryView gallery;
    private RelativeLayout gralleryLayout;
    private TextView childNameTextView;
    private ChildBean childBean;
    private List<ChildBean> listChild;
    private ZoomControlsView zcvZomm;
    private DisplayImageOptions options;
    private TextView mWarning;
    // 定位相关
    LocationClient mLocClient;
    /**
     * Location SDK callback, created with the activity so it already exists when initMap registers
     * it and starts the client.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    GeoCoder mSearch = null; // 搜索模块
    private AlertDialog pinaoViewAlertDialog;
    /**
     * Cleared by the first location result, so only that result recentres the map; later results
     * update the marker without moving the camera.
     */
    boolean isFirstLoc = true; // 是否首次定位
    /**
     * Latest SDK location result, null until the first callback; the parent marker and route
     * planning both depend on it, and RouteActivity is refused while it is null.
     */
    private BDLocation mMyPosition;// 我的当前位置
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;
    private ArrayAdapter<String> sugAdapter = null;
    /**
     * Shared list of every marker option to draw; MyOverlayManager returns this list, so whatever
     * it holds when addOverlay runs is what appears on the map after a clear.
     */
    private List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
    /**
     * The home, school, parent and long-press options are kept so the previous instance can be
     * removed from overlayList before a new one is added, leaving at most one of each in the list.
     */
    private OverlayOptions homeOption = null;
    private OverlayOptions schoolOption = null;
    private OverlayOptions myOverlayOption = null;
    private OverlayOptions clickOverlayOption = null;
    /**
     * Marker titles act as type tags: onMarkerClickListener branches on them to decide what a tap
     * does.
     */
    private final String MARKER_TYPE_CHILD = "child";
    private final String MARKER_TYPE_HOME = "home";
    private final String MARKER_TYPE_SCHOOL = "school";
    private final String MARKER_TYPE_MY = "my";
    private final String MARKER_TYPE_CLICK = "marker";
    private String marker_title = "";
    /**
     * City name from the latest location result; route planning is refused with a prompt when it
     * is null or empty.
     */
    private String city = "";
    private String currentTime = "";// 时间
    /**
     * Tid of the child last picked by a marker tap or the gallery dialog; it starts empty, so the
     * timer refresh only redraws markers and leaves the address panel alone until a child has been
     * picked that way.
     */
    private String currentChildId = "";
    /**
     * Last reverse-geocoded address, used as the share text; the initial single space trims to
     * empty, so sharing does nothing until a geocode result has arrived.
     */
    private String tempAddress = " ";
    private AlertDialogUtil gralleryAlertDialog;
    /**
     * photoFilePaths holds one local photo path per child for the gallery, while photoUrlList
     * holds the parent and the located children whose photos may still need downloading.
     */
    private List<String> photoFilePaths = new ArrayList<String>();
    private List<FileInfo> photoUrlList = new ArrayList<FileInfo>();
    /**
     * Message codes for the handler: FINISH when a photo download ends, UPDATE_CHILD_INFO from the
     * timer.
     */
    private final int FINISH = 0;
    /**
     * Screen densityDpi, set by initDisplay before any marker is built; getMark scales the photo
     * inset from it.
     */
    private static int density;
    /**
     * Set when a nearby search replaces the child markers; the gallery dialog's cancel handler
     * uses it to redraw the children once, then clears it.
     */
    private boolean showPoiSearch = false;
    private String TAG = MapSafeActivity.class.getSimpleName();
    private final int UPDATE_CHILD_INFO = 1;
    /**
     * Posts UPDATE_CHILD_INFO every minute; recreated on each onStart and cancelled in onDestroy.
     */
    private Timer timer;
    private String parentPhotoUrl;
    /**
     * Created on the main thread, so its messages run there; the timer thread and the download
     * listener post to it instead of touching views themselves.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The download ended, with or without success: records the queued URLs, joined as
                // "a;b;" for two entries, as the done list that downloadPhoto checks next time,
                // then redraws all markers and zooms to fit.
                case FINISH:
                    String urls = "";
                    for (int i = 0; i < photoUrlList.size(); i++) {
                        urls += photoUrlList.get(i).url + ";";
                    }
                    setDonePhotoUrl(MapSafeActivity.this, urls);
                    LogUtil.d(TAG, "showChildren(true)");
                    showChildren(true);
                    break;
                // Periodic refresh: redraws markers without moving the camera, then refreshes the
                // time, address and distance panel only while the picked child is still the app's
                // current child.
                case UPDATE_CHILD_INFO:
                    showChildren(false);
                    if (currentChildId.equals(getApp().getCurChild().getTid())) {
                        ChildBean bean = getApp().getChildById(currentChildId);
                        location_time.setText(getString(R.string.location_time) + bean.getPostime());
                        // 实例化一个地理编码查询对象
                        ReverseGeoCodeOption g = new ReverseGeoCodeOption();
                        // 设置反地理编码位置坐标
                        LatLng latLng = LatLngUtil.getLatLng(bean.getLatitude(), bean.getLongitude());
                        g.location(latLng);
                        // 发起反地理编码请求(经纬度->地址信息)
                        mSearch.reverseGeoCode(g);
                        // A loctype of "1" is shown as GPS; any other value, null included, is
                        // shown as base station.
                        if (!"1".equals(bean.getLoctype()))
                        // 定位来源 1-GPS
                            location_way.setText(getString(R.string.location_way)
                                    + getResources().getString(R.string.base_station));
                        else
                            location_way.setText(getString(R.string.location_way) + "GPS");
                        // Updates the distance labels; the home and school options it swaps into
                        // overlayList are drawn by the next redraw, not here, because showChildren
                        // above has already drawn the map.
                        showDistance(bean, latLng);
                        // Both address labels show a searching text until the reverse geocode
                        // callback replaces them.
                        location_addressName.setText(R.string.fence_address_searching);
                        location_detailAddress.setText(R.string.fence_address_searching);
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Order matters: views must be bound before the IMEI warning and map setup use them, the map
     * must exist before showMember can draw markers, and showMember installs a current child if
     * there is none before showChildInfo reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapsafe);
        // Per-account photo folder; each photo in it is named by its owner's id, the child tid or
        // the account cid for the parent.
        photoPathString = getApp().getPHOTO_PATH() + File.separator + getApp().getCid();
        parentPhotoUrl = LemiApp.getInstance().getCphotourl();
        initView();
        showImeiWarning();
        initMap();
        showMember();

        showChildInfo(getApp().getCurChild());
    }

    /**
     * Asks the background service by broadcast to start polling children, and starts a timer with
     * a 60000 ms first delay and period; any earlier timer is cancelled first so a restart never
     * leaves two timers posting.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 启动服务，定时获取小孩信息
        Intent intent = new Intent("com.norneren.client.service.LemiService");
        intent.putExtra("CMD_RUN_GET_CHILDREN_INFO", true);
        this.sendBroadcast(intent);
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.d(TAG, "timer.schedule() getChildren time:" + Util.getCurrentTime());
                handler.sendEmptyMessage(UPDATE_CHILD_INFO);
            }
        }, 1 * 60 * 1000, 1 * 60 * 1000);
    }

    /**
     * Shows the bind-device hint only when the current child has an IMEI of 12 characters or fewer
     * and no UUID; for example a 15-character IMEI hides it whatever the UUID is. With no current
     * child the hint keeps its visibility.
     */
    private void showImeiWarning() {
        if (getApp().getCurChild() != null) {
            if (getApp().getCurChild().getImei().length() > 12) {
                mWarning.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(LemiApp.getInstance().getCurChild().getUuid())) {
                    mWarning.setVisibility(View.GONE);
                } else {
                    mWarning.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sets up the map at zoom level 17, a location client returning bd09ll coordinates with
     * addresses, the POI and suggestion searchers that call back into this activity, and the
     * reverse geocoder that fills the address labels.
     */
    private void initMap() {

        mMapView = (MapView) findViewById(R.id.bmapView);
        // 获取地图控制器
        mBaiduMap = mMapView.getMap();

        zcvZomm = (ZoomControlsView) findViewById(R.id.zcv_zoom);
        zcvZomm.setMapView(mMapView);

        // 设置地图放大比例尺
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
        mBaiduMap.setMapStatus(msu);

        // 定位初始化
        mBaiduMap.setMyLocationEnabled(false);
        mLocClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a location result every 30000 ms; each one triggers a full redraw in
        // MyLocationListenner.
        option.setScanSpan(30000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
        currentTime = Util.getCurrentTime();
        // 初始化搜索模块，注册搜索事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        // Sug检索
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);

        // 地图逆向编码
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                LogUtil.d(TAG, "--" + result.toString());

            }

            // Called once per reverseGeoCode request; the detail line gets the full address, which
            // is also kept in tempAddress for sharing, and the name line gets the first nearby POI
            // when there is one.
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                LogUtil.d(TAG, "--" + result.toString());
                location_detailAddress.setText(getString(R.string.location_detailaddress) + result.getAddress());
                tempAddress = result.getAddress();
                if (result.getPoiList() != null && result.getPoiList().size() > 0)
                    location_addressName.setText(getString(R.string.location_addressname)
                            + result.getPoiList().get(0).name);
            }
        });
        initMapClickEvent();
    }

    /**
     * Attaches the child marker click handler and the long-press handler; showChildren calls it
     * again because a POI search replaces the marker click listener.
     */
    private void initMapClickEvent() {
        mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
        // 地图长按事件
        mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng latLng) {
                LogUtil.d(TAG, "onMapLongClick: overlayList " + overlayList.size());
                // remove overlay in this area
                if (clickOverlayOption != null && overlayList.contains(clickOverlayOption)) {
                    overlayList.remove(clickOverlayOption);
                }
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.iv_map_marker_pano);
                BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);
                // zIndex 460 stacks it above the parent marker (450) and below the current child's
                // marker (500).
                clickOverlayOption = new MarkerOptions().position(latLng).icon(bd).zIndex(460).title(MARKER_TYPE_CLICK);
                overlayList.add(clickOverlayOption);
                // Added straight to the map so it appears at once; later redraws reproduce it from
                // overlayList until the user removes it from the dialog.
                mBaiduMap.addOverlay(clickOverlayOption);
            }
        });
    }

    private BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        /**
         * 地图 Marker 覆盖物点击事件监听函数
         * 
         * @param marker
         *            被点击的 marker
         */
        public boolean onMarkerClick(final Marker marker) {
            // A child marker makes that child current when it differs from the picked one,
            // refreshes the title photo and panel, and opens the drawer; a long-press marker opens
            // the street-view dialog; home, school and parent markers do nothing. Known titles
            // return false, an unknown title returns true.
            marker_title = marker.getTitle();
            LogUtil.d(TAG, "onMarkerClick:" + marker.getTitle());
            if (MARKER_TYPE_CHILD.equals(marker.getTitle())) {
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    ChildBean childBean = (ChildBean) bundle.getSerializable("childbean");
                    // The bundle holds a serialized copy, so the child is looked up again by tid
                    // to get the app's own instance.
                    childBean = getApp().getChildById(childBean.getTid());
                    if (currentChildId != null && !currentChildId.equals(childBean.getTid())) {
                        getApp().setCurChild(childBean);
                        initTitle();
                        currentChildId = childBean.getTid();
                        showChildInfo(childBean);
                    }
                    if (!mDrawer.isOpened()) {
                        mDrawer.open();
                    }
                }
            } else if (MARKER_TYPE_HOME.equals(marker.getTitle()) || MARKER_TYPE_SCHOOL.equals(marker.getTitle())) {
            } else if (MARKER_TYPE_CLICK.equals(marker.getTitle())) {
                showPinoViewDialog(marker.getPosition());
            } else if (MARKER_TYPE_MY.equals(marker.getTitle())) {

            } else {
                return true;
            }
            return false;
        }
    };

    /**
     * Fills the drawer panel for one child: time, a pending address lookup, distances and location
     * source. When LatLngUtil gives no point, the address labels and distances stay as they were,
     * but the source line and the action label are still updated.
     */
    private void showChildInfo(ChildBean childBean) {
        location_time.setText(getString(R.string.location_time) + childBean.getPostime());
        // 实例化一个地理编码查询对象
        ReverseGeoCodeOption g = new ReverseGeoCodeOption();
        // 设置反地理编码位置坐标
        LatLng latLng = LatLngUtil.getLatLng(childBean.getLatitude(), childBean.getLongitude());
        if (latLng != null) {
            g.location(latLng);
            // 发起反地理编码请求(经纬度->地址信息)
            mSearch.reverseGeoCode(g);

            showDistance(childBean, latLng);
            location_addressName.setText(R.string.fence_address_searching);
            location_detailAddress.setText(R.string.fence_address_searching);
        }

        if (!childBean.getLoctype().equals("1"))
        // 定位来源 1-GPS
            location_way.setText(getString(R.string.location_way) + getResources().getString(R.string.base_station));
        else
            location_way.setText(getString(R.string.location_way) + "GPS");
        distance_action.setVisibility(View.VISIBLE);
    }

    /**
     * Offers street view or removal for a long-press marker; a dialog still showing is cancelled
     * first so only one is open.
     */
    protected void showPinoViewDialog(final LatLng latLng) {
        if (pinaoViewAlertDialog != null && pinaoViewAlertDialog.isShowing())
            pinaoViewAlertDialog.cancel();
        LogUtil.d(TAG, "showPinoViewDialog:" + latLng);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[] { getResources().getString(R.string.panorama),
                getResources().getString(R.string.cancellation_mark) }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // 点击全景
                        MapSafeActivity.this.pinaoViewAlertDialog.cancel();
                        Intent pano = new Intent(MapSafeActivity.this, PanoViewActivity.class);
                        // Coordinates are passed as strings, the same form the street-view button
                        // passes with the child's stored values.
                        pano.putExtra("lat", latLng.latitude + "");
                        pano.putExtra("lng", latLng.longitude + "");
                        startActivity(pano);
                        MapSafeActivity.this.overridePendingTransition(R.anim.enter_righttoleft,
                                R.anim.exit_righttoleft);
                        break;
                    case 1:
                        MapSafeActivity.this.pinaoViewAlertDialog.cancel();
                        // remove overlay in this area
                        if (clickOverlayOption != null && overlayList.contains(clickOverlayOption)) {
                            overlayList.remove(clickOverlayOption);
                            mBaiduMap.clear();
                            addOverlay(false);
                        }
                        break;
                }
            }
        });
        pinaoViewAlertDialog = builder.create();
        pinaoViewAlertDialog.show();
    }

    /**
     * Pans the camera to the given location without changing the zoom; before the first location
     * result it only logs.
     */
    private void showMeLocation(BDLocation location) {
        if (location == null) {
            LogUtil.d(TAG, "mylocation null");
            return;
        } else {
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Each result updates the SDK location data, the city used for route checks and
            // mMyPosition, then rebuilds the parent marker and redraws every overlay without
            // zoom-to-fit.
            LogUtil.d(TAG, "mylocation");
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            city = location.getCity();
            mMyPosition = location;
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
            currentTime = Util.getCurrentTime();
            initMyLocation();
            mBaiduMap.clear();
            addOverlay(false);
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * The first press of back, with repeat count 0, goes through doExit and is consumed; other
     * keys fall through to default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            doExit(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Restarts the location client stopped in onPause, resumes the map view and reports the page
     * view and event to Umeng analytics.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 开启定位
        if (!mLocClient.isStarted())
            mLocClient.start();
        mMapView.onResume();
        // Umeng pageview
        MobclickAgent.onPageStart(UmengEventKey.map_safe);
        MobclickAgent.onResume(this);
        // Umeng event
        MobclickAgent.onEvent(this, UmengEventKey.map_safe);
    }

    /**
     * Stops location updates and pauses the map view while the screen is in the background; paired
     * with onResume.
     */
    @Override
    protected void onPause() {
        // 停止定位
        super.onPause();
        if (mLocClient.isStarted())
            mLocClient.stop();
        mMapView.onPause();

        // Umeng pageview
        MobclickAgent.onPageEnd(UmengEventKey.map_safe);
        MobclickAgent.onPause(this);
    }

    /**
     * Result code 5 only re-checks the bind-device hint and 10 does nothing; any other code,
     * cancelled results included, refreshes the title photo and re-runs the photo download, which
     * ends in a redraw.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == 5) {
            showImeiWarning();
        } else if (resultCode != 10) {
            initTitle();
            downloadPhoto();
        }
    }

    /**
     * Binds the panel views and makes this activity the click handler; the drawer listeners show
     * the locate button only while the drawer is closed and swap the arrow drawable on
     * distance_action.
     */
    private void initView() {
        mWarning = (TextView) findViewById(R.id.tv_bind_devices);
        mWarning.setOnClickListener(this);
        location_addressName = (TextView) findViewById(R.id.tv_location_addressname);
        location_detailAddress = (TextView) findViewById(R.id.tv_location_detailaddress);
        location_way = (TextView) findViewById(R.id.tv_location_way);
        location_time = (TextView) findViewById(R.id.tv_location_time);
        distance_action = (TextView) findViewById(R.id.distance_action);
        current_name = (TextView) findViewById(R.id.tv_current_name);

        mDrawer = (SlidingDrawer) findViewById(R.id.mm_slidingdrawer);
        // 抽屉关闭时显示定位按钮，打开时隐藏
        mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                locateImageView.setVisibility(View.VISIBLE);
                Drawable leftDrawable = getResources().getDrawable(R.drawable.ssdk_recomm_plats_less);
                // setCompoundDrawables draws nothing without bounds, so the drawable is first
                // sized to its minimum width and height.
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                distance_action.setCompoundDrawables(leftDrawable, null, null, null);
            }
        });
        mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                locateImageView.setVisibility(View.GONE);
                Drawable leftDrawable = getResources().getDrawable(R.drawable.ssdk_recomm_plats_more);
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                distance_action.setCompoundDrawables(leftDrawable, null, null, null);
            }
        });
        rl_distance = (RelativeLayout) findViewById(R.id.rl_distance);
        et_searchAddress = (EditText) findViewById(R.id.ll_et_keyword);
        tv_searchAddress = (Button) findViewById(R.id.ll_tv_search);

        findViewById(R.id.iv_addcard).setOnClickListener(this);
        findViewById(R.id.sc_map_tips).setOnClickListener(this);
        findViewById(R.id.foot).setOnClickListener(this);
        findViewById(R.id.addcard).setOnClickListener(this);

        locateImageView = (ImageView) findViewById(R.id.locateme);
        locateImageView.setOnClickListener(this);
        curChildImageView = (ImageView) findViewById(R.id.iv_current_photo);
        findViewById(R.id.around).setOnClickListener(this);
        findViewById(R.id.rl_searchgroup).setOnClickListener(this);
        findViewById(R.id.sc_police).setOnClickListener(this);
        findViewById(R.id.sc_hospital).setOnClickListener(this);
        findViewById(R.id.sc_shop).setOnClickListener(this);
        findViewById(R.id.sc_park).setOnClickListener(this);
        findViewById(R.id.sc_bookcity).setOnClickListener(this);
        findViewById(R.id.cb_traffic).setOnClickListener(this);
        findViewById(R.id.cb_state).setOnClickListener(this);
        findViewById(R.id.cb_street).setOnClickListener(this);
        findViewById(R.id.cb_hotcity).setOnClickListener(this);
        findViewById(R.id.sc_telephone).setOnClickListener(this);
        findViewById(R.id.safe_come_from).setOnClickListener(this);
        findViewById(R.id.safe_come_to).setOnClickListener(this);
        findViewById(R.id.safe_share_location).setOnClickListener(this);
        findViewById(R.id.safe_settings).setOnClickListener(this);
        findViewById(R.id.rl_searchgroup).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        tv_searchAddress.setOnClickListener(this);

    }

    /**
     * Each case either acts at once or sets cls, and sometimes type, for the shared launch step at
     * the end. Cases that return skip both the panel hiding and that launch. Every launch uses
     * request code 1, so results come back through onActivityResult.
     */
    @Override
    public void onClick(View view) {
        Class<?> cls = null;
        // Only the around toggle keeps the search panel as it is; every other case that reaches
        // the end hides it.
        boolean hideFlag = true;
        int type = 0;
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.safe_settings:
            case R.id.addcard:
                cls = ManageActivity.class;
                break;
            case R.id.iv_addcard:
                cls = DeputyActivity.class;
                break;
            case R.id.rl_haschildren:
                showUserList();
                return;
            case R.id.tv_bind_devices:
                cls = BindLocDvicesActivity.class;
                break;
            case R.id.sc_map_tips:
                findViewById(R.id.sc_map_tips).setVisibility(View.GONE);
                cls = DeputyActivity.class;
                break;
            case R.id.around:
                hideFlag = false;
                showAround();
                break;
            case R.id.foot:
                onFoot();
                return;
            case R.id.rl_searchgroup:
                hideAround();
                break;
            case R.id.ll_tv_search:
                hideSoftInputView();
                String keywordString = et_searchAddress.getText().toString();
                // An empty keyword starts no search but still closes the panel.
                if (!keywordString.isEmpty()) {
                    poiSearchAddress(keywordString);
                }
                hideAround();
                break;
            case R.id.sc_police:
                hideAround();
                poiSearchAddress(getResources().getString(R.string.local_police_station));
                break;
            case R.id.sc_hospital:
                hideAround();
                poiSearchAddress(getResources().getString(R.string.hospital));
                break;
            case R.id.sc_shop:
                hideAround();
                poiSearchAddress(getResources().getString(R.string.market));
                break;
            case R.id.sc_park:
                hideAround();
                poiSearchAddress(getResources().getString(R.string.park));
                break;
            case R.id.sc_bookcity:
                hideAround();
                poiSearchAddress(getResources().getString(R.string.book_city));
                break;
            case R.id.cb_traffic:
                mBaiduMap.setTrafficEnabled(((CheckBox) view).isChecked());
                break;
            case R.id.cb_state:
                // 点击切换卫星图
                if ("1".equals(getCheckbox(R.id.cb_state))) {
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                } else {
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.cb_hotcity:// 热力图
                mBaiduMap.setBaiduHeatMapEnabled(((CheckBox) view).isChecked());
                break;
            case R.id.sc_telephone:
                callCard();
                hideAround();
                break;
            case R.id.safe_come_to:
                cls = RouteActivity.class;
                type = 1;
                break;
            case R.id.safe_come_from:
                type = 0;
                cls = RouteActivity.class;
                break;
            case R.id.cb_street:
                hideAround();
                // Opens street view at the current child's stored coordinates; with no current
                // child or no latitude, a prompt is shown instead.
                if (getApp().getCurChild() == null) {
                    showDialogOne(MapSafeActivity.this, getResources().getString(R.string.prompt),
                            getResources().getString(R.string.currently_has_no_choice_of_children));
                } else if (getApp().getCurChild().getLatitude() == null) {
                    showDialogOne(MapSafeActivity.this, getResources().getString(R.string.prompt),
                            getResources().getString(R.string.may_be_current_children_not_locate));
                } else {
                    String lat = getApp().getCurChild().getLatitude();
                    String lng = getApp().getCurChild().getLongitude();
                    if (lat != null && lng != null) {
                        Intent pano = new Intent(MapSafeActivity.this, PanoViewActivity.class);
                        pano.putExtra("lat", lat);
                        pano.putExtra("lng", lng);
                        startActivity(pano);
                        MapSafeActivity.this.overridePendingTransition(R.anim.enter_righttoleft,
                                R.anim.exit_righttoleft);
                    } else {
                        showDialogOne(MapSafeActivity.this, getResources().getString(R.string.prompt),
                                getResources().getString(R.string.the_current_child_does_not_have_the_location_information));
                    }
                }
                break;
            case R.id.safe_share_location:
                // 点击分享
                if (getApp().getCurChild() == null) {
                    showDialogOne(MapSafeActivity.this, getResources().getString(R.string.prompt),
                            getResources().getString(R.string.currently_has_no_choice_of_children));
                    return;
                }
                String lat = getApp().getCurChild().getLatitude();
                String lng = getApp().getCurChild().getLongitude();
                // Sharing needs both coordinates and a non-blank geocoded address; with
                // coordinates but no address yet, nothing is shared and no prompt appears.
                if (!Util.isBlank(lat) && !Util.isBlank(lng)) {
                    String title = getApp().getCurChild().getNickname() + getResources().getString(R.string.Position);
                    if (tempAddress != null && !tempAddress.trim().isEmpty())
                        onekeyShare(lat, lng, title, tempAddress);
                } else {
                    showDialogOne(MapSafeActivity.this, getResources().getString(R.string.prompt),
                            getResources().getString(R.string.the_current_child_does_not_have_the_location_information));
                    return;
                }
                break;
            case R.id.locateme:
                // 定位我的位置
                showMyLocation();
                break;
            case R.id.tv_showmode:
                return;
            default:
                break;

        }
        if (hideFlag)
            hideAround();
        // RouteActivity starts only with a located current child, a parent location and a
        // non-empty city; the child check returns silently, while the other two show a prompt.
        if (cls != null) {
            Intent i = new Intent(this, cls);
            if (cls == RouteActivity.class) {
                if (getApp().getCurChild() == null || TextUtils.isEmpty(getApp().getCurChild().getLatitude()))
                    return;
                if (mMyPosition == null) {
                    showDialogOne(MapSafeActivity.this, getResources().getString(R.string.prompt),
                            getResources().getString(R.string.current_location_failure_to_go_to_the_open_outdoor));
                    return;
                }
                if (city == null) {
                    showDialogOne(MapSafeActivity.this, getResources().getString(R.string.prompt),
                            getResources().getString(R.string.the_city_no_navigation_data));
                    return;
                } else if (city.isEmpty()) {
                    showDialogOne(MapSafeActivity.this, getResources().getString(R.string.prompt),
                            getResources().getString(R.string.the_city_no_navigation_data));
                    return;
                }
                LatLng latLng = LatLngUtil.getLatLng(getApp().getCurChild().getLatitude(), getApp().getCurChild()
                        .getLongitude());
                if (latLng == null)
                    return;
                LatLngInfo startLatLngInfo, endLatLngInfo;
                // 1: 从我的位置到孩子位置，0: 从孩子位置到我的位置
                if (type == 1) {
                    startLatLngInfo = new LatLngInfo(mMyPosition.getLatitude(), mMyPosition.getLongitude());
                    endLatLngInfo = new LatLngInfo(latLng.latitude, latLng.longitude);
                } else {
                    startLatLngInfo = new LatLngInfo(latLng.latitude, latLng.longitude);
                    endLatLngInfo = new LatLngInfo(mMyPosition.getLatitude(), mMyPosition.getLongitude());
                }
                i.putExtra("startLatLngInfo", startLatLngInfo);
                i.putExtra("endLatLngInfo", endLatLngInfo);
                i.putExtra("type", type);
            }
            startActivityForResult(i, 1);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }

    /**
     * Rebuilds the parent marker, pans to the last location result, redraws everything and
     * restores the child marker listener that a POI search may have replaced.
     */
    private void showMyLocation() {
        initMyLocation();
        showMeLocation(mMyPosition);
        mBaiduMap.clear();
        addOverlay(false);
        mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
    }

    /*
     * 一键分享
     */
    private void onekeyShare(String lat, String lng, String title, String content) {
        // Shares a Baidu map link built from the child's coordinates through the ShareSDK dialog,
        // with the child's photo as the image; the callbacks only log.
        String shareurl = LatLngUtil.getBaiduMapShareLocation(lat, lng, title, content);
        LogUtil.d(TAG, "shareurl:" + shareurl);
        OnekeyShare oks = new OnekeyShare();
        // title标题
        oks.setTitle(title);
        // text是分享文本
        oks.setText(content);
        oks.setImageUrl(getApp().getCurChild().getPhotourl());
        oks.setTitleUrl(shareurl);
        oks.setUrl(shareurl);
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(shareurl);
        oks.setSilent(true);
        // QQ是否使用SSO授权
        oks.setShareFromQQAuthSupport(false);
        // 设置对话框风格
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();

        oks.setCallback(new PlatformActionListener() {
            public void onError(Platform platform, int action, Throwable throwable) {
                Log.d(TAG, "onError " + action + ":" + platform.toString() + "--" + throwable.toString());
            }

            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Log.d(TAG, "onComplete " + action + ":" + platform.toString() + "--" + res.toString());
            }

            public void onCancel(Platform platform, int action) {
                Log.d(TAG, "onCancel " + action + ":" + platform.toString());

            }
        });
        // 启动分享GUI
        oks.show(MapSafeActivity.this);
    }

    /**
     * Opens the footprint history of the current child; with no children or no current child, a
     * toast is shown instead.
     */
    private void onFoot() {
        if (getApp().getChildren() == null || getApp().getChildren().isEmpty() || getApp().getCurChild() == null) {
            Util.toast(getResources().getString(R.string.please_bind_the_smart_student_ID_card));
        } else {
            Intent intent = new Intent(this, FootprintsActivity.class);
            intent.putExtra("tid", getApp().getCurChild().getTid());
            intent.putExtra("nickname", getApp().getCurChild().getNickname());
            if (getApp().getCurChild() != null)
                intent.putExtra("photourl", getApp().getCurChild().getPhotourl());
            else
                intent.putExtra("photourl", "null");
            startActivity(intent);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }

    /**
     * Hiding the panel brings the zoom controls back; together with showAround this keeps the
     * panel and the controls from being visible at the same time.
     */
    private void hideAround() {
        View v = findViewById(R.id.rl_searchgroup);
        if (v.getVisibility() == View.VISIBLE) {
            zcvZomm.setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);
        }
    }

    private void showAround() {
        View v = findViewById(R.id.rl_searchgroup);
        if (v.getVisibility() == View.VISIBLE) {
            zcvZomm.setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);
        } else {
            zcvZomm.setVisibility(View.GONE);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tells the service to stop polling children while the screen is stopped; the matching start
     * is sent in onStart.
     */
    @Override
    protected void onStop() {
        // 取消获取小孩信息
        Intent intent = new Intent("com.norneren.client.service.LemiService");
        intent.putExtra("CMD_RUN_GET_CHILDREN_INFO", false);
        this.sendBroadcast(intent);
        super.onStop();
    }

    /**
     * Stops the minute timer and releases the POI and suggestion searchers and the map view.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        // 释放poi检索对象
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Searches for up to 20 places matching the keyword within 3000 m of the current map centre,
     * not of the child or parent, first page only; results arrive in onGetPoiResult.
     */
    public void poiSearchAddress(String keyword) {
        LatLng centerPoint = mBaiduMap.getMapStatus().target;
        if (centerPoint != null && mPoiSearch != null) {
            showPoiSearch = true;
            mPoiSearch.searchNearby(new PoiNearbySearchOption().location(centerPoint).pageCapacity(20).radius(3000)
                    .pageNum(0).keyword(keyword));
        }
    }

    /**
     * Not found shows a toast; success replaces all markers with the POI overlay, sends marker
     * taps to it and zooms to fit; an ambiguous keyword lists the cities that have matches, so two
     * cities A and B give the stay text, "A,B," and the find text.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        LogUtil.d("onGetPoiResult", result.toString());
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, getResources().getString(R.string.No_results_found), Toast.LENGTH_LONG).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            mBaiduMap.clear();
            MyPoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result);
            overlay.addToMap();
            overlay.zoomToSpan();

            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = getResources().getString(R.string.stay);
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += getResources().getString(R.string.find_the_result);
            showToast(this, strInfo);
        }
    }

    /**
     * Reached after a POI marker tap through MyPoiOverlay; on success it shows the detail dialog,
     * otherwise a toast.
     */
    @Override
    public void onGetPoiDetailResult(final PoiDetailResult result) {
        LogUtil.d("onGetPoiDetailResult", result.toString());
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast(this, getResources().getString(R.string.sorry_I_did_not_find_the_result));
        } else {
            showPoi(result);
        }
    }

    /**
     * A tap on a POI marker fetches that place's details by uid and returns true.
     */
    private class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            mPoiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(poi.uid));
            return true;
        }
    }

    /**
     * Replaces the adapter's entries with the non-null suggestion keys; a null result or list
     * leaves it unchanged.
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        LogUtil.d("onGetSuggestionResult", res.toString());
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        sugAdapter.clear();
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            if (info.key != null)
                sugAdapter.add(info.key);
        }
        sugAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the detail text from tag, address and phone, each added only when longer than one
     * character and separated by newlines; without a usable phone the dial button is hidden.
     */
    private void showPoi(final PoiDetailResult result) {
        String content = "";
        boolean hasTelephone = true;
        if (result.getTag() != null && result.getTag().length() > 1) {
            if (content.length() > 0)
                content += "\n";
            content += getResources().getString(R.string.label) + "：" + result.getTag();
        }
        if (result.getAddress() != null && result.getAddress().length() > 1) {
            if (content.length() > 0)
                content += "\n";
            content += getResources().getString(R.string.address) + "：" + result.getAddress();
        }
        if (result.getTelephone() != null && result.getTelephone().length() > 1) {
            if (content.length() > 0)
                content += "\n";
            content += getResources().getString(R.string.telephone) + "：" + result.getTelephone();
        } else {
            hasTelephone = false;
        }

        final AlertDialogUtil alertDialogUtil = new AlertDialogUtil(this);
        alertDialogUtil.setTitle(result.getName());
        alertDialogUtil.setContent(content);
        if (!hasTelephone)
            alertDialogUtil.setHideConfirm();
        alertDialogUtil.setConfirmClickListener(getResources().getString(R.string.dial), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the first number in the field after stripping punctuation; a number under
                // 3 characters or a missing CALL_PHONE permission makes the tap do nothing.
                String phone = parsePhone(result.getTelephone());
                if (phone != null && phone.length() >= 3) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    if (ActivityCompat.checkSelfPermission(MapSafeActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }
            }
        });
        alertDialogUtil.setCancelClickListener(getResources().getString(R.string.back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogUtil.cancel();
            }
        });
        alertDialogUtil.show();
    }

    /**
     * Offers to call the current child's card number; no current child, or a number under 2
     * characters, shows a toast instead. The call needs CALL_PHONE granted, otherwise the confirm
     * tap does nothing.
     */
    private void callCard() {
        if (getApp().getCurChild() == null) {
            showToast(getApplicationContext(), getResources().getString(R.string.You_have_not_added_a_student_ID_card));
        } else {
            final String phone = getApp().getCurChild().getTmobile();
            if (phone == null || phone.length() < 2) {
                showToast(getApplicationContext(),
                        getResources().getString(R.string.Please_set_the_phone_number_of_the_student_ID_card_first));
            } else {

                final AlertDialogUtil alertDialogUtil = new AlertDialogUtil(this);
                alertDialogUtil.setTitle(getResources().getString(R.string.menu_call));
                alertDialogUtil.setContent(getResources().getString(R.string.Call_number) + ":" + phone);
                alertDialogUtil.setConfirmClickListener(getResources().getString(R.string.str_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                if (ActivityCompat.checkSelfPermission(MapSafeActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                       return;
                                }
                                startActivity(intent);
                            }
                        });
                alertDialogUtil.setCancelClickListener(getResources().getString(R.string.pickerview_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialogUtil.cancel();
                            }
                        });
                alertDialogUtil.show();
            }
        }
    }

    /**
     * Keeps the part before the first comma, then the part before the first semicolon, and strips
     * parentheses, hyphens and spaces; for example "(12) 345-678;999" becomes "12345678". Null is
     * returned unchanged.
     */
    private String parsePhone(String str) {
        if (str != null) {
            if (str.contains(","))
                str = str.split(",")[0];
            if (str.contains(";"))
                str = str.split(";")[0];
            if (str != null)
                str = str.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
        }
        return str;
    }

    /**
     * When the app has no current child, installs a new ChildBean with the app name and fixed
     * coordinates as current, so later reads of the current child find one; it is not added to the
     * children list.
     */
    private void showNone() {
        if (getApp().getCurChild() == null) {
            childBean = new ChildBean();
            childBean.setNickname(getResources().getString(R.string.app_name));
            childBean.setTid("-9999");
            childBean.setLatitude("39.915049498080");
            childBean.setLongitude("116.403775886900");
            getApp().setCurChild(childBean);
        }
    }

    /**
     * Gallery index last selected; the single-photo path also reads it, where it stays 0 unless a
     * gallery selection changed it.
     */
    int position = 0;

    /**
     * With one photo path, the child at the stored index becomes current at once; with more, a
     * gallery dialog lets the user browse, and the choice is applied in its cancel handler, which
     * the confirm button reaches by calling cancel.
     */
    private void showUserList() {
        if (!photoFilePaths.isEmpty()) {
            LogUtil.d(TAG, "photoFilePaths:" + photoFilePaths);
            if (photoFilePaths.size() == 1) {// 如果只有一个就直接显示
                String tid = listChild.get(position).getTid();
                String nickname = listChild.get(position).getNickname();
                getApp().setCurChild(listChild.get(position));
                getApp().getCurChild().setTid(tid);
                getApp().getCurChild().setNickname(nickname);
                initTitle();
                showChildren(true);
                setCurrChildCenter(listChild.get(position));
            } else {
                gralleryLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.grallery_layout, null);

                childNameTextView = (TextView) gralleryLayout.findViewById(R.id.mygallery_name);
                gallery = (GalleryView) gralleryLayout.findViewById(R.id.mygallery_view);
                galleryViewAdapter = new GalleryViewAdapter(this, photoFilePaths);
                galleryViewAdapter.createReflectedImages();
                gallery.setAdapter(galleryViewAdapter);
                gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
                        galleryViewAdapter.setSelectItem(selected);
                        position = selected;
                        String titleString = getApp().getChildren().get(selected).getNickname();
                        childNameTextView.setText(titleString);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                if (gralleryAlertDialog != null)
                    gralleryAlertDialog.cancel();
                gralleryAlertDialog = new AlertDialogUtil(this);
                gralleryAlertDialog.setNoTitle();
                gralleryAlertDialog.setView(gralleryLayout);
                gralleryAlertDialog.setNoCancel();
                gralleryAlertDialog.setContextVisibility(View.GONE);
                // A square window just under the screen width: a screenWidth of 1080 gives 1070 on
                // both sides.
                int v = Util.screenWidth - 10;
                gralleryAlertDialog.setWidow(v, v);
                gralleryAlertDialog.setConfirmClickListener(getResources().getString(R.string.button_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gralleryAlertDialog.cancel();
                            }
                        });
                gralleryAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ChildBean childBean = listChild.get(position);
                        currentChildId = childBean.getTid();
                        getApp().setCurChild(childBean);
                        initTitle();

                        // After a nearby search the children were replaced by POI markers, so they
                        // are drawn again once here, with zoom-to-fit.
                        if (showPoiSearch) {
                            showPoiSearch = false;
                            showChildren(true);
                        }
                        setCurrChildCenter(childBean);
                    }
                });
            }
        }
    }

    /**
     * Returns without moving when the latitude is missing, "null", "无" or shorter than 2
     * characters; otherwise it pans to the parent's location and then starts a 1000 ms animation
     * to the child.
     */
    private void setCurrChildCenter(ChildBean child) {
        if (("null".equals(child.getLatitude()) || child.getLatitude() == null || "无".equals(child.getLatitude()) || child
                .getLatitude().length() < 2)
                && (child == null || Util.isBlank(child.getLatitude()) || "null".equals(child.getLatitude())
                        || "无".equals(child.getLatitude()) || child.getLatitude().length() < 2)) {
            return;
        }

        showMeLocation(mMyPosition);
        LatLng point = LatLngUtil.getLatLng(child.getLatitude(), child.getLongitude());
        LogUtil.d("setCurrChildCenter", point.latitude + "," + point.longitude);
        // 地图状态
        MapStatus ms = new MapStatus.Builder().target(point).build();
        // 生成新的地图状态更新信息对象
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
        // 使用animateMapStatus更新地图状态
        mBaiduMap.animateMapStatus(u, 1000);
    }

    private void initDisplay() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.densityDpi;
    }

    /**
     * Shows the current child's photo, circle-cropped through options, when its URL is longer than
     * 10 characters; otherwise shows the default photo.
     */
    private void initTitle() {
        if (getApp().getCurChild() != null && getApp().getCurChild().getPhotourl() != null
                && getApp().getCurChild().getPhotourl().length() > 10)
            ImageLoader.getInstance().displayImage(getApp().getCurChild().getPhotourl(), curChildImageView, options);
        else
            curChildImageView.setImageResource(R.drawable.my_default_photo);
    }

    /**
     * Builds one map per child with the keys Tname (nickname), Timg (the tid), photourl and child.
     */
    private List<Map<String, Object>> getChildData() {
        List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < listChild.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            ChildBean childBean = listChild.get(i);
            String username = childBean.getNickname();
            String childId = childBean.getTid();
            map.put("Tname", username);
            map.put("Timg", childId);
            map.put("photourl", childBean.getPhotourl());
            map.put("child", childBean);

            lists.add(map);
        }
        return lists;
    }

    /**
     * Full redraw: clears the map and overlayList, resets both distance labels to their bare
     * captions, adds markers for located children and for the parent, draws them and reattaches
     * the map listeners. The current child's marker also brings in home and school markers through
     * showDistance.
     */
    private void showChildren(boolean zoomToSpan) {
        LogUtil.d("leme", "child count:" + getApp().getChildren());
        mBaiduMap.clear();
        if (overlayList == null)
            overlayList = new ArrayList<OverlayOptions>();
        else
            overlayList.clear();
        setItemText(R.id.distance_home, getResources().getString(R.string.distance_form_home));
        setItemText(R.id.distance_school, getResources().getString(R.string.distance_form_school));
        // A latitude that is null, "null", "无" or under 2 characters long means the child has no
        // position and gets no marker.
        for (ChildBean child : getApp().getChildren()) {
            if (!("null".equals(child.getLatitude()) || child.getLatitude() == null || "无".equals(child.getLatitude()) || child
                    .getLatitude().length() < 2)) {
                showChild(child);
            } else {
                LogUtil.d("mx", "skipped showchild:" + child.getNickname());
            }
        }
        initMyLocation();
        addOverlay(zoomToSpan);
        initMapClickEvent();
    }

    /**
     * Replaces the parent marker in overlayList with one at the latest location, drawn as the
     * parent photo over the parent pin; it appears only on the next addOverlay. Before the first
     * location result it does nothing.
     */
    private void initMyLocation() {
        if (mMyPosition != null) {
            if (myOverlayOption != null && overlayList.contains(myOverlayOption)) {
                overlayList.remove(myOverlayOption);
            }
            Bitmap bitmap = getMark(photoPathString + File.separator + getApp().getCid(), R.drawable.locate_parent);
            LatLng point = new LatLng(Double.valueOf(mMyPosition.getLatitude()),
                    Double.valueOf(mMyPosition.getLongitude()));
            BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);
            myOverlayOption = new MarkerOptions().position(point).icon(bd).zIndex(450).title(MARKER_TYPE_MY);
            overlayList.add(myOverlayOption);
        }
    }

    /**
     * Draws everything in overlayList through MyOverlayManager; with zoomToSpan the camera also
     * fits all markers, as after the photo download.
     */
    private void addOverlay(boolean zoomToSpan) {
        MyOverlayManager mom = new MyOverlayManager(mBaiduMap);
        mom.addToMap();
        if (zoomToSpan) {
            mom.zoomToSpan();
        }
    }

    /**
     * Adds one child's marker: the photo on the child pin, with zIndex 100, or 500 for the current
     * child so it sits on top, and the child bundle attached for the click handler.
     */
    private void showChild(ChildBean child) {
        LogUtil.d("showChild", "show child:" + child.toString());
        LatLng point = LatLngUtil.getLatLng(child.getLatitude(), child.getLongitude());
        if (point == null) {
            return;
        }
        int zindex = 100;
        Bitmap bitmap = getMark(photoPathString + File.separator + child.getTid(), R.drawable.locate_child);
        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);
        if (getApp().getCurChild() != null && child.getTid().equals(getApp().getCurChild().getTid())) {
            zindex = 500;
            showDistance(child, point);
        }
        final OverlayOptions option = new MarkerOptions().position(point).icon(bd).zIndex(zindex)
                .title(MARKER_TYPE_CHILD).extraInfo(child.getBundle());
        overlayList.add(option);
    }

    /**
     * Merges the stored photo onto the pin drawable when the file can be read. The inset is
     * (densityDpi / 160) * 5 in integer maths, so 480 dpi gives 15 and 240 dpi gives 5; the photo
     * radius is 52/66 of the pin width, so a 132-pixel pin gives 104.
     */
    private Bitmap getMark(String filename, int resId) {
        Bitmap bitmapPhoto = getPhotoImage(filename);
        int lt = (density / 160) * 5;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        int nRadius = bitmap.getWidth() * 52 / 66;

        if (bitmapPhoto != null) {
            bitmap = ImageUtil.mergeBitmap(bitmap, bitmapPhoto, nRadius, lt);
        }
        return bitmap;
    }

    /**
     * Returns null when the file is missing or reading it throws; otherwise returns what
     * BitmapFactory decodes, which is itself null for a file that is not an image.
     */
    public static Bitmap getPhotoImage(String filename) {
        Bitmap bitmap = null;
        File file = new File(filename);
        if (file.exists()) {
            try {
                InputStream inputStream = new FileInputStream(file);
                Bitmap decoded = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                bitmap = decoded;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * For home and then school: when the x value is set, meaning longer than 1 and not "null",
     * replaces that marker in overlayList and appends the straight-line distance from the given
     * point; otherwise appends 0 m. Over 1000 m it shows kilometres with at most 2 decimals, so
     * 2345.6 gives 2.35; otherwise whole metres truncated, so 850.7 gives 850.
     */
    private void showDistance(ChildBean child, LatLng pointcenter) {
        String distance_home = getResources().getString(R.string.distance_form_home);
        String distance_school = getResources().getString(R.string.distance_form_school);
        double dh;
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(2);
        if (child.getHomex() != null && (child.getHomex().length() > 1) && !"null".equals(child.getHomex())) {
            // y is passed before x, the same latitude-then-longitude order used for the child's
            // own coordinates; if this point can't be built, the method returns before the home
            // label and the whole school part.
            LatLng point = LatLngUtil.getLatLng(child.getHomey(), child.getHomex());
            if (point == null) {
                return;
            }
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.sc_map_home);
            if (homeOption != null && overlayList.contains(homeOption))
                overlayList.remove(homeOption);
            homeOption = new MarkerOptions().position(point).icon(bitmap).zIndex(400).title(MARKER_TYPE_HOME);
            overlayList.add(homeOption);

            dh = DistanceUtil.getDistance(pointcenter, point);
            if (dh > 1000)
                distance_home += df.format(dh / 1000) + getResources().getString(R.string.km);
            else
                distance_home += (int) dh + getResources().getString(R.string.fence_m);
        } else
            distance_home += "0" + getResources().getString(R.string.fence_m);
        setItemText(R.id.distance_home, distance_home);
        if (child.getSchoolx() != null && (child.getSchoolx().length() > 1) && !"null".equals(child.getSchoolx())) {
            LatLng point = LatLngUtil.getLatLng(child.getSchooly(), child.getSchoolx());
            if (point == null) {
                return;
            }
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.sc_map_school);
            if (schoolOption != null && overlayList.contains(schoolOption))
                overlayList.remove(schoolOption);
            schoolOption = new MarkerOptions().position(point).icon(bitmap).zIndex(300).title(MARKER_TYPE_SCHOOL);
            overlayList.add(schoolOption);

            dh = DistanceUtil.getDistance(pointcenter, point);
            if (dh > 1000)
                distance_school += df.format(dh / 1000) + getResources().getString(R.string.km);
            else
                distance_school += (int) dh + getResources().getString(R.string.fence_m);
        } else
            distance_school += "0" + getResources().getString(R.string.fence_m);
        setItemText(R.id.distance_school, distance_school);
    }

    /**
     * Prepares the image options and screen density and installs a current child if there is none.
     * With no children it shows the no-children layout; otherwise it records this screen in the
     * app history and starts the photo download, which leads to showChildren.
     */
    private void showMember() {
        options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
        showNone();
        initDisplay();
        listChild = getApp().getChildren();

        if (listChild == null || listChild.isEmpty()) {
            findViewById(R.id.sc_map_tips).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_haschildren).setVisibility(View.GONE);
            findViewById(R.id.rl_nochildren).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sc_map_tips).setVisibility(View.GONE);
            findViewById(R.id.rl_nochildren).setVisibility(View.GONE);
            findViewById(R.id.rl_haschildren).setVisibility(View.VISIBLE);
            // 将当前页面记入历史记录
            getApp().getHistory().put("location", this);
            initTitle();
            downloadPhoto();
        }
    }

    /**
     * Queues the parent photo and each located child's photo, then drops entries whose URL already
     * appears in the saved done list and whose file exists. Anything left is downloaded and drawn
     * through the handler's FINISH message; with nothing left, the markers are drawn at once with
     * zoom-to-fit.
     */
    private void downloadPhoto() {
        photoUrlList.clear();
        photoFilePaths.clear();
        photoUrlList.add(new FileInfo(getApp().getCid(), parentPhotoUrl)); // 家长也加上去

        for (ChildBean child : getApp().getChildren()) {
            // Every child gets a gallery path, located or not, so gallery indices line up with the
            // children list the gallery reads names from.
            photoFilePaths.add(photoPathString + File.separator + child.getTid());
            if ("null".equals(child.getLatitude()) || child.getLatitude() == null || "无".equals(child.getLatitude())
                    || child.getLatitude().length() < 2) {
                // Only a current child without a position triggers the prompt; other unlocated
                // children are skipped silently.
                if (getApp().getCurChild().getTid().equals(child.getTid())) {
                    showDialogOne(MapSafeActivity.this, getResources().getString(R.string.prompt),
                            getResources().getString(R.string.The_current_child_does_not_have_a_location_information));
                }
                LogUtil.d("mx", "skipped showchild:" + child.getNickname());
                continue;
            }
            if (child.getPhotourl() != null && child.getTid() != null) {
                photoUrlList.add(new FileInfo(child.getTid(), child.getPhotourl()));
            }
        }
        // 获取已经下载图片的URL
        String donelistURL = LemiActivity.getDonePhotoUrl(this);
        // Walks backwards so removing an entry never shifts the entries still to be checked.
        for (int i = photoUrlList.size() - 1; i >= 0; i--) {
            File file = new File(photoPathString, photoUrlList.get(i).name);
            String cs = photoUrlList.get(i).url;
            // A substring match against the joined done list, so the URL can sit anywhere in it.
            if (cs != null && donelistURL.contains(cs) && file.exists()) {
                photoUrlList.remove(photoUrlList.get(i));
            }
        }
        if (photoUrlList.size() > 0) {
            LogUtil.d(TAG, "DownloadService photoUrlList:" + photoUrlList);
            DownloadService downloadService = new DownloadService(photoPathString, photoUrlList,
                    new DownloadService.DownloadStateListener() {
                        @Override
                        public void onFinish() {
                            LogUtil.d(TAG, "DownloadService onFinish()");
                            handler.sendEmptyMessage(FINISH);
                        }

                        @Override
                        public void onFailed() {
                            LogUtil.d(TAG, "DownloadService onFailed()");
                            // Failure also sends FINISH, so the markers are redrawn either way and
                            // the queued URLs are recorded as done.
                            handler.sendEmptyMessage(FINISH);
                        }

                        public void onDownloadSize(int currentsize, int maxsize) {
                        }
                    });
            downloadService.setContext(this);
            downloadService.startDownload(".jpg"); // 开始下载
        } else {
            LogUtil.d(TAG, "No DownloadService");
            showChildren(true);
        }
    }

    /**
     * Creates the list when it is null, so the overlay manager always gets a list.
     */
    private List<OverlayOptions> getAllOverlay() {
        if (overlayList == null)
            overlayList = new ArrayList<OverlayOptions>();
        LogUtil.d(TAG, "overlayList size=" + overlayList.size());
        return overlayList;
    }

    /**
     * Supplies overlayList as the overlays to draw; its click handlers only log or return false.
     */
    private class MyOverlayManager extends OverlayManager {
        public MyOverlayManager(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            LogUtil.d(TAG, "mm:" + marker.getExtraInfo());
            return false;
        }

        @Override
        public List<OverlayOptions> getOverlayOptions() {
            return getAllOverlay();
        }

        @Override
        public boolean onPolylineClick(Polyline polyline) {
            return false;
        }
    }

    /**
     * Catches the first back press here, before normal key handling: finishes with a left-to-right
     * slide and consumes the event. All other events pass on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 监听返回键
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0)) {
            finish();
            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}

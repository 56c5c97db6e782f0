/*
 * Shows a map screen where the user picks a start and an end point, then plans a bus, driving or
 * walking route between them and draws the route line they pick. A location client reports a fix
 * about every 30 seconds to MyLocationListener, which updates the map's location layer, stores the
 * latest fix and city, and starts a reverse geocode whose POI results rebuild geoData for the
 * "nearby" picker. The start and end can come from intent extras, the current fix, the nearby
 * picker or the map picker; the pickers return through onActivityResult, and showPWPosition
 * decides which end the result fills. setRoutePlanOptionAndSearch checks both ends and starts a
 * search for the mode in `way`, and the route listener set up in onCreate lists the returned lines
 * in a popup and draws the one tapped. onDestroy stops the location client and releases the search
 * modules and the map.
 */
package cc.leme.jf.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.norneren.client.R;
import com.norneren.client.home.adapter.RouteBusAdapter;
import com.norneren.client.home.adapter.RouteDriverAdapter;
import com.norneren.client.home.adapter.RouteWalkAdapter;
import com.norneren.client.ui.GrowupLogSelLocationActivity;
import com.norneren.client.util.LatLngInfo;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.activity.SOSOLocationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class RouteActivity extends Activity implements View.OnClickListener {
	/**
	 * Used as the log tag and as the suffix of the analytics page name in onResume and onPause.
	 */
	private static String TAG = RouteActivity.class.getClass().getSimpleName();
	//定位相关
	private LocationClient mLocationClient;
	/**
	 * Kept in a field because the same instance must be passed to unRegisterLocationListener in
	 * onDestroy.
	 */
	private BDLocationListener myListener = new MyLocationListener();
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	/**
	 * Only the first fix moves the camera; later fixes, about every 30 seconds, only move the
	 * location marker, so the user's panning is not undone.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Latest fix, null until the first callback; the "current position" menu entry reads it for
	 * its coordinates.
	 */
	private BDLocation myLocation;
	/**
	 * Created in initView, which onCreate calls before the location client starts, so the
	 * listener's reverseGeoCode call always has a coder.
	 */
	private GeoCoder geoCoder = null;
	private BitmapDescriptor mCurrentMarker;
	boolean useDefaultIcon = false;
	private String addr="";
	/**
	 * Filled from each fix; city is passed to the transit search and is empty until the first fix
	 * arrives.
	 */
	private String city="";

	private String local="";

	// 搜索相关
	private RoutePlanSearch mSearch;    // 路线规划搜索模块
	private PoiSearch mPoiSearch;

	private LinearLayout ll_route_sel_start_end;
	private Button btn_search;
	private TextView tv_start;
	private TextView tv_end;
	private RelativeLayout route_titlelayout;
	private CheckBox cb_traffic;
	private CheckBox cb_state;
	private CheckBox cb_hotcity;
	private ImageView iv_route_around;
	private RelativeLayout rl_map;
	private LinearLayout ll_bottom;

	//选择地址的
	private PopupWindow popupWindow_sel_location;
	private PopupWindow popupWindow_listview;
	//选择地址从地点
	public static final int TYPE_FROM = 0;
	public static final int TYPE_TO = 1;
	private LatLng startLatLng;
	private LatLng endLatLng;
	private int type = TYPE_FROM;
	/**
	 * 0 bus, 1 driving, 2 walking; the start value 4 matches none, so pressing search before
	 * choosing a mode shows the "choose transportation" toast.
	 */
	private int way=4 ;
	/**
	 * 0 edits the start and 1 edits the end; it is set when tv_start or tv_end is tapped and read
	 * again when a picker result returns, so the result goes to the field tapped last.
	 */
	private int showPWPosition=0;

	//位置信息
	private ArrayList<HashMap<String, String>> geoData = new ArrayList<HashMap<String, String>>();
	/**
	 * Snapshot handed to the nearby picker; onActivityResult indexes this copy, so a geoData
	 * refresh while the picker is open cannot shift the entries.
	 */
	private ArrayList<HashMap<String, String>> pickerData;
	private ImageView busImageView;
	private ImageView walkImageView;
	private ImageView driverImageView;
	private LinearLayout ll_walk;
	private LinearLayout ll_bus;
	private LinearLayout ll_driver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_route);
		//获取传递数据
		LatLngInfo startLatLngInfo = (LatLngInfo) getIntent().getSerializableExtra("startLatLngInfo");
		LatLngInfo endLatLngInfo = (LatLngInfo) getIntent().getSerializableExtra("endLatLngInfo");
		type = getIntent().getIntExtra("type",TYPE_FROM);
		//获得数据
		if(startLatLngInfo!=null){
			startLatLng = new LatLng(startLatLngInfo.lat,startLatLngInfo.lng);
			LogUtil.d(TAG,"startLatLng:("+startLatLng.latitude+","+startLatLng.longitude+")");
		}
		if(endLatLngInfo!=null){
			endLatLng = new LatLng(endLatLngInfo.lat,endLatLngInfo.lng);
			LogUtil.d(TAG,"endLatLng:("+endLatLng.latitude+","+endLatLng.longitude+")");

		}
		// The sizes of these three views set the height of the route list popups.
		route_titlelayout = (RelativeLayout) findViewById(R.id.route_titlelayout);
		ll_bottom = (LinearLayout)findViewById(R.id.route_waylayout);
		rl_map = (RelativeLayout) findViewById(R.id.rl_map);
		// 初始化控件和地址解析模块
		initView();
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		// The map must exist before the location client starts, because the listener writes the
		// location data into it.
		mBaiduMap = mMapView.getMap();

		//获取地理位置管理器
		mLocationClient = new LocationClient(getApplicationContext());
		//初始化
		initLocation();
		//注册定位监听器
		mLocationClient.registerLocationListener(myListener);
		//启动地理位置管理器
		mLocationClient.start();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mPoiSearch = PoiSearch.newInstance();
		mSearch = RoutePlanSearch.newInstance();
		// One listener serves all modes; each success handler builds an overlay of its mode, lists
		// the result's route lines in a popup and draws only the line the user taps.
		OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener(){
			public void onGetWalkingRouteResult(WalkingRouteResult result) {

				// Any result other than NO_ERROR, the ambiguous-address case included, ends here
				// with a toast.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(RouteActivity.this, getResources().getString(R.string.Im_sorry_but_I_did_not_find_the_result), Toast.LENGTH_SHORT).show();
					return;
				}
				if (result.error ==SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
					//起终点或途经点地址有岐义
					return;
				}
				if (result.error ==SearchResult.ERRORNO.NO_ERROR){
					WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);

					// The overlay takes marker clicks so taps on its step markers go to it.
					mBaiduMap.setOnMarkerClickListener(overlay);
					List<WalkingRouteLine> list = result.getRouteLines();
					// Reads and discards the first step's instructions; this relies on the result
					// holding at least one line with at least one step.
					list.get(0).getAllStep().get(0).getInstructions();
					//显示popupWindow
					View popupView = View.inflate(RouteActivity.this, R.layout.route_way, null);
					ListView listView = (ListView) popupView.findViewById(R.id.listView2);
					final PopupWindow popupWindow = new PopupWindow(popupView);
					//设置点击的高度宽度
					popupWindow.setWidth(rl_map.getWidth());
					// Height fills the map area between the title bar and the bottom bar, e.g. map
					// 1600 px, bottom bar 200, title 150 gives 1250.
					popupWindow.setHeight(rl_map.getHeight() - ll_bottom.getMeasuredHeight()-route_titlelayout.getMeasuredHeight());
					//创建适配器
					RouteWalkAdapter routeAdapter = new RouteWalkAdapter(RouteActivity.this, list);
					LogUtil.d(TAG,"walk:"+list.toString());
					listView.setAdapter(routeAdapter);


					//设置popupwindow获得焦点
					popupWindow.setFocusable(true);
					// A background drawable is set so that the focusable popup closes on an
					// outside touch or on back.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					int[] location = new int[2];
					//获取控件的位置不左上角坐标
					ll_bottom.getLocationOnScreen(location);
					// The y value puts the popup's bottom edge on the top of the bottom bar, e.g.
					// bar top at 1800 and height 1250 shows it at 550.
					popupWindow.showAtLocation(ll_bottom, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							popupWindow.dismiss();
							// Clearing first removes any route drawn before, so only the tapped
							// line is shown; position indexes the same list the adapter shows.
							mBaiduMap.clear();
							overlay.setData(result.getRouteLines().get(position));
							overlay.addToMap();
							// Moves the camera so the whole drawn line fits on screen.
							overlay.zoomToSpan();
						}
					});

				}
			}
			public void onGetTransitRouteResult(TransitRouteResult result) {

				// Transit results follow the same path as walking: toast on any error, otherwise a
				// popup list of lines built by RouteBusAdapter.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(RouteActivity.this, getResources().getString(R.string.sorry_I_did_not_find_the_result), Toast.LENGTH_SHORT).show();
					return;
				}
				if (result.error ==SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
					//起终点或途经点地址有岐义
					return;
				}
				if (result.error ==SearchResult.ERRORNO.NO_ERROR){
					TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);
					mBaiduMap.setOnMarkerClickListener(overlay);
					List<TransitRouteLine> list = result.getRouteLines();
					list.get(0).getAllStep().get(0).getInstructions();
					//显示popupWindow
					View popupView = View.inflate(RouteActivity.this, R.layout.route_way, null);
					ListView listView = (ListView) popupView.findViewById(R.id.listView2);
					final PopupWindow popupWindow = new PopupWindow(popupView);
					//设置点击的高度宽度
					popupWindow.setWidth(rl_map.getWidth());
					// Same sizing as the walking popup: map height less the bottom and title bars.
					popupWindow.setHeight(rl_map.getHeight() - ll_bottom.getMeasuredHeight()-route_titlelayout.getMeasuredHeight());
					//创建适配器
					RouteBusAdapter routeAdapter = new RouteBusAdapter(RouteActivity.this, list);
					LogUtil.d(TAG,"bus:"+list.toString());
					listView.setAdapter(routeAdapter);


					//设置popupwindow获得焦点
					popupWindow.setFocusable(true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					int[] location = new int[2];
					//获取控件的位置不左上角坐标
					ll_bottom.getLocationOnScreen(location);
					popupWindow.showAtLocation(ll_bottom, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							popupWindow.dismiss();
							mBaiduMap.clear();
							// Draws only the tapped transit line after clearing the map.
							overlay.setData(result.getRouteLines().get(position));
							overlay.addToMap();
							overlay.zoomToSpan();
						}
					});
				}
			}
			public void onGetDrivingRouteResult(DrivingRouteResult result) {

				// Driving results follow the same path, with RouteDriverAdapter filling the list.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(RouteActivity.this, getResources().getString(R.string.sorry_I_did_not_find_the_result), Toast.LENGTH_SHORT).show();
					return;
				}
				if (result.error ==SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
					//起终点或途经点地址有岐义
					return;
				}
				if (result.error ==SearchResult.ERRORNO.NO_ERROR){
					DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
					mBaiduMap.setOnMarkerClickListener(overlay);
					List<DrivingRouteLine> list = result.getRouteLines();
					list.get(0).getAllStep().get(0).getInstructions();


					//显示popupWindow
					View popupView = View.inflate(RouteActivity.this, R.layout.route_way, null);
					ListView listView = (ListView) popupView.findViewById(R.id.listView2);
					final PopupWindow popupWindow = new PopupWindow(popupView);
					//设置点击的高度宽度
					popupWindow.setWidth(rl_map.getWidth());
					popupWindow.setHeight(rl_map.getHeight() - ll_bottom.getMeasuredHeight()-route_titlelayout.getMeasuredHeight());
					//创建适配器
					RouteDriverAdapter routeAdapter = new RouteDriverAdapter(RouteActivity.this, list);
					LogUtil.d(TAG,"driver:"+list.toString());
					listView.setAdapter(routeAdapter);
					//设置popupwindow获得焦点
					popupWindow.setFocusable(true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					int[] location = new int[2];
					//获取控件的位置不左上角坐标
					ll_bottom.getLocationOnScreen(location);
					popupWindow.showAtLocation(ll_bottom, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							popupWindow.dismiss();
							mBaiduMap.clear();
							// Draws only the tapped driving line after clearing the map.
							overlay.setData(result.getRouteLines().get(position));
							overlay.addToMap();
							overlay.zoomToSpan();

						}
					});

				}
			}
			// No biking search is started anywhere, so this callback does nothing.
			@Override
			public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

			}
		};
		// Attached before the mode buttons below are wired up, so no search can start without a
		// listener.
		mSearch.setOnGetRoutePlanResultListener(listener);

		busImageView = (ImageView) findViewById(R.id.route_iv_bus);
		walkImageView = (ImageView) findViewById(R.id.route_iv_walk);
		driverImageView =(ImageView) findViewById(R.id.route_iv_driver);
		ll_bus = (LinearLayout)findViewById(R.id.ll_bus);
		ll_bus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the mode already selected does nothing; the same mode is searched again
				// only through btn_search.
				if(way!=0){
					way = 0;
					setRoutePlanOptionAndSearch();
				}
			}
		});

		ll_driver = (LinearLayout)findViewById(R.id.ll_driver);
		ll_driver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(way!=1){
					way = 1;
					setRoutePlanOptionAndSearch();
				}
			}
		});

		ll_walk = (LinearLayout)findViewById(R.id.ll_walk);
		ll_walk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(way!=2){
					way = 2;
					setRoutePlanOptionAndSearch();
				}
			}
		});

		//返回
		ImageView backImageView = (ImageView) findViewById(R.id.route_back);
		// Closes the screen with the left-to-right exit animation.
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
	}

	/**
	 * Binds the top-bar controls to the shared onClick and sets up the reverse geocoder that feeds
	 * geoData.
	 */
	private void initView(){
		ll_route_sel_start_end = (LinearLayout) findViewById(R.id.ll_route_sel_start_end);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		btn_search = (Button) findViewById(R.id.btn_search);
		cb_traffic = (CheckBox) findViewById(R.id.cb_traffic);
		cb_state = (CheckBox) findViewById(R.id.cb_state);
		cb_hotcity = (CheckBox) findViewById(R.id.cb_hotcity);
		iv_route_around = (ImageView) findViewById(R.id.iv_route_around);

		// Every control here is dispatched by id in onClick.
		iv_route_around.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		tv_end.setOnClickListener(this);
		btn_search.setOnClickListener(this);

		cb_traffic.setOnClickListener(this);
		cb_state.setOnClickListener(this);
		cb_hotcity.setOnClickListener(this);

		ll_route_sel_start_end.setOnClickListener(this);

		// 初始化地址解析模块，注册事件监听
		geoCoder = GeoCoder.newInstance();
		// Forward geocoding is never requested, so only the reverse callback does work.
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {

			}
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				LogUtil.d(TAG, "ReverseGeoCodeResult " + result.toString());
				geoData.clear();
				new PoiInfo();
				HashMap<String, String> map = new HashMap<String, String>();

				// The placeholder always goes first, so real POIs start at index 1.
				map.put("name", getResources().getString(R.string.Do_not_display_position));
				geoData.add(map);
				List<PoiInfo> list = result.getPoiList();

				// A null or empty POI list leaves only the placeholder.
				if(result.getPoiList()!=null && result.getPoiList().size()>0){
					for (PoiInfo info : list) {
						map = new HashMap<String, String>();
						map.put("name", info.name);
						map.put("address", info.address);
						// Coordinates are stored as strings because the map is String to String;
						// onActivityResult checks and parses them back.
						map.put("latitude", info.location.latitude+"");
						map.put("longitude", info.location.longitude+"");
						geoData.add(map);
					}
				}

			}
		});

	}

	/**
	 * High accuracy mode, bd09ll coordinates to match the map, a 30000 ms interval, addresses
	 * requested so getAddrStr and getCity are filled, and GPS on.
	 */
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//设置定位模式：高精度
		option.setCoorType("bd09ll");
		//设置返回经纬度坐标类型：百度经纬度坐标
		option.setScanSpan(30000);
		//设置发起定位请求的间隔，单位ms
		option.setIsNeedAddress(true);
		//设置使用gps
		option.setOpenGps(true);
		option.setLocationNotify(true);
		//设置当GPS有效时按照1S/1次频率输出GPS结果
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);

		// Applied before mLocationClient.start() in onCreate, so the first request already uses
		// these options.
		mLocationClient.setLocOption(option);




	}

	@Override
	protected void onDestroy() {
		// A popup still showing when its activity is destroyed would leak its window, so it is
		// dismissed first.
		if(popupWindow_sel_location!=null && popupWindow_sel_location.isShowing()){
			popupWindow_sel_location.dismiss();
		}
		// Location updates are stopped before the map is destroyed, so no later fix writes into a
		// destroyed map.
		mBaiduMap.setMyLocationEnabled(false);
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		geoCoder.destroy();
		mPoiSearch.destroy();
		mSearch.destroy();
		mMapView.onDestroy();
		// The listener checks for this null and drops any fix that arrives after destroy.
		mMapView =null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity's resume and pause forwarded to it.
		mMapView.onResume();
		// Page start here pairs with onPageEnd in onPause under the same key.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Handles the top-bar controls and the three entries of the location popup.
		switch (v.getId()) {
			// The CheckBox has already toggled when onClick runs, so isChecked gives the new
			// state; every layer toggle also hides the around panel.
			case R.id.cb_traffic://路况
				hideAround();
				mBaiduMap.setTrafficEnabled(cb_traffic.isChecked());
				break;
			case R.id.cb_state://卫星图
				hideAround();
				if(cb_state.isChecked()){
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				}else{
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
				break;
			case R.id.cb_hotcity://实时人流量
				hideAround();
				mBaiduMap.setBaiduHeatMapEnabled(cb_hotcity.isChecked());
				break;
			// Shown only if myLocation was set when the popup was first built; if the other end
			// also says "current location", that end is cleared so both ends are not the same
			// point.
			case R.id.tv_menu_current_position: // 当前位置
				hidePopupWindow();
				LatLng mylatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
				// Example: after tapping tv_end, showPWPosition is 1, so the fix fills the end
				// instead.
				if(showPWPosition ==0){
					tv_start.setText(getResources().getString(R.string.current_location));
					tv_start.setTextColor(getResources().getColor(R.color.common_blue));
					startLatLng = mylatLng;
					LogUtil.d(TAG,"startLatLng:("+startLatLng.latitude+","+startLatLng.longitude+")");
					if(getResources().getString(R.string.current_location).equals(tv_end.getText().toString().trim())){
						tv_end.setText("");
						endLatLng = null;
					}
				}else{
					tv_end.setText(getResources().getString(R.string.current_location));
					tv_end.setTextColor(getResources().getColor(R.color.common_blue));
					endLatLng = mylatLng;
					LogUtil.d(TAG,"endLatLng:("+endLatLng.latitude+","+endLatLng.longitude+")");
					if(getResources().getString(R.string.current_location).equals(tv_start.getText().toString().trim())){
						tv_start.setText("");
						startLatLng = null;
					}
				}
				break;
			case R.id.iv_route_around: //周边
				showAround();
				break;
			// Tapping the panel itself hides it.
			case R.id.ll_route_sel_start_end:
				hideAround();
				break;
			// Hides the keyboard and panel, then searches with the current mode.
			case R.id.btn_search:
				Util.hideSoftInputView(RouteActivity.this);
				hideAround();
				setRoutePlanOptionAndSearch();
				break;
			// Records which end is being edited before showing the popup under that field.
			case R.id.tv_start:
				showPWPosition = 0;
				showPopupWindow();
				break;
			case R.id.tv_end:
				showPWPosition =1;
				showPopupWindow();
				break;
			// Opens the nearby picker with request code 500; the result comes back with result
			// code 3.
			case R.id.tv_menu_near: // 从附近中选择
				hidePopupWindow();
				Intent intent = new Intent(RouteActivity.this,GrowupLogSelLocationActivity.class);
				// A copy of geoData is passed, placeholder included, so the returned position
				// indexes that copy directly.
				pickerData = new ArrayList<HashMap<String, String>>(geoData);
				intent.putExtra("data",pickerData);
				startActivityForResult(intent,500);
				overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
				break;
			// Opens the map picker with request code 123, passing the chosen end's coordinates as
			// x for longitude and y for latitude so the picker can start there.
			case R.id.tv_menu_map:
				hidePopupWindow();
				Intent selAddress = new Intent(RouteActivity.this, SOSOLocationActivity.class);
				selAddress.putExtra("locate","1");
				selAddress.putExtra("isSetSOS",true);
				String x = null,y = null;
				if(showPWPosition ==0){
					if(startLatLng!=null){
						x = String.valueOf(startLatLng.longitude);
						y = String.valueOf(startLatLng.latitude);
					}
				}else{
					if(endLatLng!=null){
						x = String.valueOf(endLatLng.longitude);
						y = String.valueOf(endLatLng.latitude);
					}
				}
				// When that end is not set, x stays null and no coordinates are passed.
				if(x!=null && x.length()>1){
					selAddress.putExtra("x",x);
					selAddress.putExtra("y",y);
				}
				startActivityForResult(selAddress, 123);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
			default:
				break;
		}
	}

	/**
	 * GONE removes the panel from the layout instead of only hiding it.
	 */
	private void hideAround(){
		if(ll_route_sel_start_end.getVisibility()==View.VISIBLE){
			ll_route_sel_start_end.setVisibility(View.GONE);
		}
	}

	private void showAround(){
		if(ll_route_sel_start_end.getVisibility()==View.GONE){
			ll_route_sel_start_end.setVisibility(View.VISIBLE);
		}
	}

	/* 位置选择popupWindow */
	private void showPopupWindow() {
		// Built once and then reused; later calls dismiss it and show it again so it moves under
		// the field just tapped.
		if (popupWindow_sel_location == null) {
			View layout = LayoutInflater.from(this).inflate(R.layout.menu_sel_address, null);

			TextView tvSelCurrentLoc = (TextView)layout.findViewById(R.id.tv_menu_current_position); // 当前位置
			tvSelCurrentLoc.setOnClickListener(this);
			TextView tvSelNearbyAddress = (TextView)layout.findViewById(R.id.tv_menu_near); // 从附近中选择
			tvSelNearbyAddress.setOnClickListener(this);
			TextView tvSelByMap = (TextView)layout.findViewById(R.id.tv_menu_map); // 从地图中选择
			tvSelByMap.setOnClickListener(this);

			// Decided only when the popup is built, so if it is first opened before any fix, this
			// entry stays hidden for the life of the screen.
			if(myLocation==null){
				tvSelCurrentLoc.setVisibility(View.GONE);
			}
			popupWindow_sel_location = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow_sel_location.setBackgroundDrawable(new BitmapDrawable());
			//获取当前屏幕的显示参数
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int densityDpi = dm.densityDpi;
			popupWindow_sel_location.setOutsideTouchable(true);
			popupWindow_sel_location.setFocusable(true);
			// 设置好参数之后再show
			popupWindow_sel_location.setContentView(layout);
		} else {

			popupWindow_sel_location.dismiss();
		}
		// Drops the popup under the field being edited.
		if(showPWPosition==0){
			popupWindow_sel_location.showAsDropDown(tv_start);
		}else{
			popupWindow_sel_location.showAsDropDown(tv_end);
		}
	}

	/**
	 * Does nothing if the popup was never built or is not showing.
	 */
	private void hidePopupWindow(){
		if (popupWindow_sel_location != null
				&& popupWindow_sel_location.isShowing()) {
			popupWindow_sel_location.dismiss();
		}
	}

	/**
	 * Needs both ends; it builds PlanNodes from the coordinates, shows the chosen mode's icon as
	 * pressed, and starts the search, whose result arrives later in the listener set up in
	 * onCreate.
	 */
	protected void setRoutePlanOptionAndSearch(){
		PlanNode stNode, enNode;
		if(startLatLng==null){
			Util.showToast(RouteActivity.this, getResources().getString(R.string.Please_choose_the_starting_point));
			return;
		}else if(endLatLng==null){
			Util.showToast(RouteActivity.this, getResources().getString(R.string.Please_choose_the_end));
			return;
		}else{
			stNode = PlanNode.withLocation(startLatLng);
			enNode = PlanNode.withLocation(endLatLng);
		}
		switch (way){
			case 0://公交
				busImageView.setImageResource(R.drawable.iv_route_bus_press);
				walkImageView.setImageResource(R.drawable.iv_route_walk_off);
				driverImageView.setImageResource(R.drawable.iv_route_drive_off);
				// Transit search needs a city, taken from the latest fix; it is empty if no fix
				// has arrived yet.
				mSearch.transitSearch((new TransitRoutePlanOption()).from(stNode).city(city).to(enNode));
				break;
			case 1: //自驾
				busImageView.setImageResource(R.drawable.iv_route_bus_off);
				walkImageView.setImageResource(R.drawable.iv_route_walk_off);
				driverImageView.setImageResource(R.drawable.iv_route_drive_press);
				mSearch.drivingSearch((new DrivingRoutePlanOption())
						.from(stNode)
						.to(enNode));
				break;
			case 2: //步行
				busImageView.setImageResource(R.drawable.iv_route_bus_off);
				walkImageView.setImageResource(R.drawable.iv_route_walk_press);
				driverImageView.setImageResource(R.drawable.iv_route_drive_off);
				mSearch.walkingSearch((new WalkingRoutePlanOption())
						.from(stNode)
						.to(enNode));
				break;
			// Reached while way is still its start value 4, before any mode is chosen.
			default: //未选择出行方式
				Util.showToast(RouteActivity.this, getResources().getString(R.string.please_choose_a_means_of_transportation));
				break;
		}
	}

	private void showRoutePlanListPopupWindow(){
		if (popupWindow_listview == null) {

		}
	}

	/**
	 * Dispatches on resultCode, 3 from the nearby picker and 123 from the map picker, not on the
	 * request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==3 && data!=null){
			int position = data.getIntExtra("position", 0);
			// Position 0 is the placeholder and is ignored; e.g. position 2 selects the second POI
			// in pickerData.
			if(position>0){
				/* latitude -纬度，longitude -经度 */
				HashMap<String, String> item =pickerData.get(position);
				// Entries whose coordinates are not numeric strings are dropped without changing
				// either end.
				if (!Util.isDoubleOrFloatString(item.get("latitude"))
						|| !Util.isDoubleOrFloatString(item.get("longitude"))) {
					return;
				}
				double lat = Double.parseDouble(item.get("latitude"));
				double lng = Double.parseDouble(item.get("longitude"));
				LatLng latLng = new LatLng(lat, lng);
				if(showPWPosition ==0){
					tv_start.setText(item.get("name"));
					tv_start.setTextColor(getResources().getColor(R.color.common_gray_title));
					startLatLng = latLng;
					LogUtil.d(TAG,"startLatLng:("+startLatLng.latitude+","+startLatLng.longitude+")");
					// If the other end shows the same name, only that field's text is cleared.
					if(item.get("name").equals(tv_end.getText().toString().trim())){
						tv_end.setText("");
					}
				}else{
					tv_end.setText(item.get("name"));
					tv_end.setTextColor(getResources().getColor(R.color.common_gray_title));
					endLatLng = latLng;
					LogUtil.d(TAG,"endLatLng:("+endLatLng.latitude+","+endLatLng.longitude+")");
					if(item.get("name").equals(tv_start.getText().toString().trim())){
						tv_start.setText("");
					}
				}
			}
		}
		// The map picker returns x as longitude, y as latitude and the place name under
		// "location".
		if(resultCode==123 && data!=null){
			String x = data.getStringExtra("x");
			String y = data.getStringExtra("y");
			data.getStringExtra("detailaddress");
			String addressName = data.getStringExtra("location");
			// y is parsed as latitude and x as longitude, matching how they were sent in onClick.
			double lat = Double.parseDouble(y);
			double lng = Double.parseDouble(x);
			LatLng latLng = new LatLng(lat, lng);
			if(showPWPosition ==0){
				tv_start.setText(addressName);
				tv_start.setTextColor(getResources().getColor(R.color.common_gray_title));
				startLatLng = latLng;
				LogUtil.d(TAG,"startLatLng:("+startLatLng.latitude+","+startLatLng.longitude+")");
				if(addressName.equals(tv_end.getText().toString().trim())){
					tv_end.setText("");
				}
			}else{
				tv_end.setText(addressName);
				tv_end.setTextColor(getResources().getColor(R.color.common_gray_title));
				endLatLng = latLng;
				LogUtil.d(TAG,"endLatLng:("+endLatLng.latitude+","+endLatLng.longitude+")");
				if(addressName.equals(tv_start.getText().toString().trim())){
					tv_start.setText("");
				}
			}
		}
	}

	/**
	 * 定位监听：更新地图上的当前位置并发起反向地址解析
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Called about every 30 seconds with a fresh fix, per initLocation.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive after onDestroy has cleared mMapView are ignored.
			if (location == null || mMapView == null) {
				return;
			}
			// Accuracy uses the fix radius, while the direction is always 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
							// 方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// addr, city and myLocation are replaced on every fix, so the transit city and the
			// "current position" entry follow the latest fix.
			addr = location.getAddrStr();
			city = location.getCity();
			myLocation = location;
			// A reverse geocode is started on every fix, so geoData is rebuilt about every 30
			// seconds.
			ReverseGeoCodeOption g = new ReverseGeoCodeOption();
			g.location(new LatLng(location.getLatitude(), location.getLongitude()));
			geoCoder.reverseGeoCode(g);

			// Only the first fix animates the camera to the user's position.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);

			}

		}
	}

}

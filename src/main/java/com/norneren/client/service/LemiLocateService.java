package com.norneren.client.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.Timer;

/**
 * Gets Baidu location fixes. Once the serviceAction broadcast has arrived, each fix is reverse
 * geocoded to a place name and then passed to RefreshLocationHandle.
 */
public class LemiLocateService extends Service implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

	private final String TAG = LemiLocateService.class.getSimpleName();
	public static String serviceAction = "com.mixin.ms.LemiLocateService";
	/**
	 * This holds the same string as serviceAction; the receiver matches on serviceAction.
	 */
	public static String serviceFilter = "com.mixin.ms.LemiLocateService";
	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	GeoCoder mSearch = null; // 搜索模块
	private BDLocation mMyPosition; // 我的坐标
	private String loc; // 地址
	private String uuid;
	boolean isFirstLoc = true; // 是否首次定位 ;

	// POI搜索
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;

	private String currentTime = "";

	public boolean isrun = true;
	private int mPeriod = 10 * 60 * 1000;
	private Timer mTimer = new Timer(true);
	
	private ServiceBroadcastReceiver broadcastReceiver = null;
	
	private boolean isBind = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 定位初始化
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		
		// GPS is requested only if the GPS provider is enabled when the service is created.
		// Turning GPS on later has no effect until the service is created again.
		LocationManager locManager= (LocationManager) this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		boolean openGPS = false;
		if(locManager!=null){
			openGPS = locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		}

		broadcastReceiver = new ServiceBroadcastReceiver();
		
		option.setOpenGps(openGPS); // 仅在GPS可用时打开gps
		// Coordinates are in Baidu's bd09ll latitude/longitude system, and those are the values
		// passed on for upload.
		option.setCoorType("bd09ll");
		// 60000 ms, so a fix is requested about once a minute.
		option.setScanSpan(60000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);

		// 获取当前时间
		currentTime = Util.getCurrentTime();
		// POI搜索
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		// 获取联想 关键字
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		// 经纬度 转为 地址
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			
			@Override
			public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
				LogUtil.d(TAG, "--"+result.toString());
				// Prefers the name of the first nearby POI. It falls back to the plain address
				// when the POI list is null or empty.
				if (result.getPoiList() == null || result.getPoiList().isEmpty())
					loc = result.getAddress();
				else
					loc = result.getPoiList().get(0).name;
				// The upload is queued only after the address has been resolved, so loc is filled
				// before use.
				handler.sendEmptyMessage(UPLOAD_MY_LOACTION);
			}

			@Override
			public void onGetGeoCodeResult(final GeoCodeResult result) {
				LogUtil.d(TAG, "--"+result.toString());
			}
		});
		
		// 开启定位
		mLocClient.start();
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentFilter filter1 = new IntentFilter(serviceAction);
        this.registerReceiver(broadcastReceiver, filter1);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy");
		this.unregisterReceiver(broadcastReceiver);
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		if (mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onDestroy();
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				mMyPosition = location;
				// Fixes that arrive before the first serviceAction broadcast only update
				// mMyPosition. After it, each fix schedules a reverse geocode 2000 ms later, which
				// uses whatever position is latest at that moment.
				if(isBind){
					handler.sendEmptyMessageDelayed(GET_LACATION_INFO, 2000);
				}
			}
		}

	}

	@Override
	public void onGetSuggestionResult(SuggestionResult result) {

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {

	}

	@Override
	public void onGetPoiResult(PoiResult result) {

	}

	private class ServiceBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (serviceAction.equals(action)) {
				// Receiving serviceAction turns on the geocode-and-upload path and restarts the
				// location client if it was stopped.
				isBind = true;
				if(isBind&&!mLocClient.isStarted()){
					mLocClient.start();
				}else if (!isBind && mLocClient.isStarted()){
					mLocClient.stop();
				}
			} 
		}
	}

	/** 获取当前位置的地址 */
	private static final int GET_LACATION_INFO = 0;
	/** 上传我的位置 */
	private static final int UPLOAD_MY_LOACTION = 1;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, so
	 * these cases run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LACATION_INFO:
				// mMyPosition is non-null here because this message is sent only from
				// onReceiveLocation after a non-null fix.
				ReverseGeoCodeOption g = new ReverseGeoCodeOption();
				LatLng latLng = new LatLng(mMyPosition.getLatitude(),
						mMyPosition.getLongitude());
				g.location(latLng);
				mSearch.reverseGeoCode(g);
				break;
			case UPLOAD_MY_LOACTION:
				LogUtil.d(TAG, "UPLOAD_MY_LOACTION time:"+Util.getCurrentTime());
				new Thread(new RefreshLocationHandle(Double.valueOf(mMyPosition.getLatitude()), Double.valueOf(mMyPosition.getLongitude()),loc)).run();
				break;
			default:
				break;
			}
		}
	};
	
}

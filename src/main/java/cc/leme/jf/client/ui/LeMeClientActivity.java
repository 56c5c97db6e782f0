/*
 * Runs the logged-in main screen as a TabActivity whose five tabs each host their own activity,
 * switched by the radio buttons in the bottom bar. onCreate registers this screen's handler and
 * the activity itself with the application under "lemecenter", starts the background services and
 * starts a location client. The first fix saves the city and, a second later through the handler,
 * triggers reverse geocoding. The geocoder's answer picks a place name and sends the upload
 * message, which runs RefreshLocationHandle and stops the location client. The handler also shows
 * or hides the new-message badge on message codes 11 and 19.
 */
package cc.leme.jf.client.ui;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.norneren.client.R;
import com.norneren.client.home.activity.NewDiscoveryActivity2;
import com.norneren.client.more.MoreActivity;
import com.norneren.client.receiver.BaiduPushReceiver;
import com.norneren.client.service.HealthService;
import com.norneren.client.service.LemiService;
import com.norneren.client.service.RefreshLocationHandle;
import com.norneren.client.service.handle.RefreshHealthHandle;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.NewHomeActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用主页面，底部标签切换各功能页
 */
public class LeMeClientActivity extends TabActivity{
	private final String TAG = LeMeClientActivity.class.getSimpleName();
	LocationClient mLocClient;
	/**
	 * Created with the activity so it already exists when onCreate registers it with the location
	 * client.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * 是不是第一次定位
	 */
	private boolean isFirst = true;
	/**
	 * Set in onCreate; the WHAT_SEARCH_ADDRESS case uses it, and that case is only reached after
	 * onCreate has run.
	 */
	private GeoCoder mSearch = null;
	/**
	 * Place name from reverse geocoding, read by the upload step; it stays empty until a geocode
	 * result arrives.
	 */
	private String loc = "";
	private TabHost tabHost;
	private RadioButton main_tab_home; // 成长树
	private RadioButton main_tab_discovery; // 发现
	private RadioButton main_tab_quan_zi; // 圈子
	private RadioButton main_tab_message; // 消息
	private RadioButton main_tab_more; // 更多
	private TextView newMsg;

	/**
	 * Message codes for the handler below; they must stay distinct from the literal codes 11 and
	 * 19 handled in the same switch.
	 */
	private final int WHAT_STOP_LOCCLIENT = 20;
	private final int WHAT_SEARCH_ADDRESS = 30;
	private final int WHAT_UPLOAD_LOCATION = 40;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Util.setContextScreenVaules(this);
		initTab();
		init();
		// Publishes the handler under "lemecenter" so code that looks up this key can post badge
		// and location messages to this screen.
		getApp().getHandlers().put("lemecenter", handler);
		LemiApp.getInstance().getHistory().put("lemecenter",this);
		// The queue that the logged-in screens hand work to (children refresh, logout) and whose
		// timer the safety map switches on.
		startService(new Intent(this, LemiService.class));
		// Uploads the band's values of the day when they changed; the service repeats it every ten
		// minutes.
		HealthService.newTask(new RefreshHealthHandle(this));
		startService(new Intent(this, HealthService.class));
		//添加消息标示
		newMsg=(TextView)findViewById(R.id.tv_news_main);
		// The badge shows only when the extra "text" is 1 and the room state list is non-empty; a
		// missing extra defaults to 0 and hides it.
		int text=getIntent().getIntExtra("text",0);
		if(text==1){
			if(getApp().getMc().getRoomState() .size()==0){
				newMsg.setVisibility(View.GONE);
			}else{
				newMsg.setVisibility(View.VISIBLE);
			}
		}else{
			newMsg.setVisibility(View.GONE);
		}
		MobclickAgent.onProfileSignIn(getApp().getCid());
		//默认进入成长树标签
		tabHost.setCurrentTabByTag("growth_tree");
		LogUtil.d("msg", "LeMeClientOncreate");
		// Tags are listed only once the push receiver has recorded a successful bind.
		if(BaiduPushReceiver.sucPushBind){
			PushManager.listTags(this.getApplicationContext());
		}
		// 定位初始化
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		// If the LocationManager is null, open stays false and the client is configured without
		// GPS.
		boolean open = false;
		if(lm!=null){
			open = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		option.setOpenGps(open);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);	//返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		// Fixes arrive in MyLocationListenner; only the first one starts the geocode-and-upload
		// sequence.
		mLocClient.start();
		
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				LogUtil.d(TAG, "--"+result.toString());
				// Prefers the first nearby POI's name and falls back to the full address when the
				// POI list is null or empty.
				if(result.getPoiList()==null || result.getPoiList().isEmpty()){
					loc = result.getAddress();
				}else{
					loc = result.getPoiList().get(0).name;
				}
				// The upload is posted only from here, so loc is already filled when it runs.
				handler.sendEmptyMessage(WHAT_UPLOAD_LOCATION);
			}

			public void onGetGeoCodeResult(GeoCodeResult result) {
				LogUtil.d(TAG, "--"+result.toString());
			}
		});
	}
	
	 @Override
	    protected void onStart() {
	        super.onStart();
	    }

	
	protected void onResume(){
			super.onResume();
			MobclickAgent.onPageStart(UmengEventKey.home); 
			MobclickAgent.onResume(this);	
			MobclickAgent.onEvent(this, UmengEventKey.home);
			if(this.getIntent().getBooleanExtra("homePage", false)){
				tabHost.setCurrentTabByTag("home");
			}
			LogUtil.d("msg","currentTage==home");
			
	}
	/**
	 * Stops the client started in onCreate; if the pause comes before the first fix, no location
	 * is saved or uploaded.
	 */
	protected void onPause() {
		//暂停定位服务
		if(mLocClient.isStarted()){
			mLocClient.stop();
		}
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.home); 
		MobclickAgent.onPause(this);
	}
	
	
	
	public LemiApp getApp(){
		return (LemiApp) getApplication() ;
	}

	/**
	 * Each button selects its tab by tag, so these strings must match the tags in initTab.
	 */
	public void init() {
		main_tab_home = (RadioButton) findViewById(R.id.main_tab_home); // 成长树
		main_tab_discovery = (RadioButton) findViewById(R.id.main_tab_discovery); // 发现
		main_tab_quan_zi = (RadioButton) findViewById(R.id.main_tab_quan_zi); // 圈子
		main_tab_message = (RadioButton) findViewById(R.id.main_tab_message); // 消息
		main_tab_more = (RadioButton) findViewById(R.id.main_tab_more); // 更多

		main_tab_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				LeMeClientActivity.this.tabHost.setCurrentTabByTag("growth_tree");
			}
		});
		main_tab_discovery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				LeMeClientActivity.this.tabHost.setCurrentTabByTag("discovery");
			}
		});
		main_tab_quan_zi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				LeMeClientActivity.this.tabHost.setCurrentTabByTag("circle");
			}
		});
		main_tab_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				LeMeClientActivity.this.tabHost.setCurrentTabByTag("message");

			}
		});
		main_tab_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				LeMeClientActivity.this.tabHost.setCurrentTabByTag("more");
			}
		});

	}
	/**
	 * Tabs are added in the bottom-bar order; the message tab's intent passes on the launching
	 * intent's isAutoLogin flag, defaulting to false.
	 */
	public void initTab() {
		tabHost = getTabHost();
		Intent intentRooms = new Intent(this, ConversationActivity.class);
		intentRooms.putExtra("isAutoLogin", getIntent().getBooleanExtra("isAutoLogin", false));
		tabHost.addTab(tabHost.newTabSpec("growth_tree").setIndicator("growth_tree").
				setContent(new Intent(this, NewHomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("discovery").setIndicator("discovery").setContent(new Intent(this, NewDiscoveryActivity2.class)));
		tabHost.addTab(tabHost.newTabSpec("circle").setIndicator("circle").setContent(new Intent(this, CircleActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("message").setIndicator("message").setContent(intentRooms));
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator("more").
				setContent(new Intent(this, MoreActivity.class)));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is logged, not key repeats; the default handling still runs
		// for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			LogUtil.i("LeMeClientActivity用户点击了返回");
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 19:
				newMsg.setVisibility(View.GONE);
				break;
			case 11:
				// The badge is not raised while a single chat is open.
				if(!LemiApp.isSingleChat){
					newMsg.setVisibility(View.VISIBLE);
				}
				break;
			case WHAT_STOP_LOCCLIENT:
				if(mLocClient.isStarted()){
					mLocClient.stop();
				}
				break;
			case WHAT_SEARCH_ADDRESS:
				ReverseGeoCodeOption g = new ReverseGeoCodeOption();
				// Uses mMyPosition as it is when the delayed message fires, which may be a later
				// fix than the one that scheduled it.
				LatLng latLng = new LatLng(mMyPosition.getLatitude(),mMyPosition.getLongitude());
				g.location(latLng);
				mSearch.reverseGeoCode(g);
				break;
			case WHAT_UPLOAD_LOCATION:
				double lat = mMyPosition.getLatitude();
				double lng = mMyPosition.getLongitude();
				Thread t = new Thread(new RefreshLocationHandle(lat, lng,loc));
				// run() executes the handle on this handler's thread; the Thread object is never
				// started.
				t.run();
				// Stops further fixes once the location has been handled.
				if(mLocClient.isStarted()){
					mLocClient.stop();
				}
				break;
			}
		}
	};
	/**
	 * Latest fix from the listener; null until the first non-null fix, and the WHAT_SEARCH_ADDRESS
	 * and WHAT_UPLOAD_LOCATION cases read it.
	 */
	private BDLocation mMyPosition;
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null results are ignored and do not consume the first-fix branch.
			if (location == null){
				return;
			}
			mMyPosition = location;
			// Only the first fix saves the city and schedules the geocode. Later fixes just
			// replace mMyPosition, so the delay lets a newer fix be the one that is looked up.
			if(isFirst){
				isFirst = false;
				// City and city code are saved only when the fix carries a city name.
				if(location.getCity()!=null){
					Util.saveProperty("city", location.getCity());
					Util.saveProperty("CityCode", location.getCityCode());
				}
				handler.sendEmptyMessageDelayed(WHAT_SEARCH_ADDRESS, 1000);
			}
			
		}
	}
	


	
}

/*
 * Shows the user's bound children on a map as photo markers, with home and school markers,
 * distance labels and the device's own position, plus shortcuts to related screens. On creation it
 * sets up click handlers, the map, location updates and the search clients, then shows the current
 * child. It downloads the profile photos it lacks and, once the download ends, redraws every
 * marker through showChildren. The periodic location fix is stored in mMyPosition, which later
 * marker, street view and re-center actions read. A nearby search replaces the child markers with
 * place results, and tapping a place opens a detail dialog that can dial it.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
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
import com.norneren.client.R;
import com.norneren.client.service.ChildBean;
import com.norneren.client.ui.CameraListActivity;
import com.norneren.client.ui.CardlogActivity;
import com.norneren.client.ui.DeputyActivity;
import com.norneren.client.ui.FootprintsActivity;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.DownloadService;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySchoolActivity extends LemiActivity implements View.OnClickListener, OnGetPoiSearchResultListener,
        OnGetSuggestionResultListener {
    private String                      TAG                   = MySchoolActivity.class.getSimpleName();

    /**
     * Receives the periodic location fixes started in initMap; its callback writes mMyPosition and
     * pans the map on the first fix.
     */
    public MyLocationListenner          myListener            = new MyLocationListenner();
    /**
     * Cleared by the first accepted fix, so only that fix moves the map on its own; later fixes
     * only update the location data.
     */
    boolean                             isFirstLoc            = true;                             // 是否首次定位
    MapView                             mMapView;
    BaiduMap                            mBaiduMap;
    LocationClient                      mLocClient;
    BitmapDescriptor                    mCurrentMarker;
    private PoiSearch                   mPoiSearch            = null;
    private SuggestionSearch            mSuggestionSearch     = null;
    private ArrayAdapter<String>        sugAdapter            = null;
    private ImageLoader                 imageLoader           = ImageLoader.getInstance();
    /**
     * Marker options for children and the device's own position, rebuilt by showChildren and
     * returned to MyOverlayManager through getAllOverlay; home and school markers are added to the
     * map directly and are not in this list.
     */
    private List<OverlayOptions>        overlayList           = new ArrayList<OverlayOptions>();
    private OverlayOptions              homeOption            = null;
    private OverlayOptions              schoolOption          = null;

    /**
     * Screen density in dpi, filled by initDisplay and read by getMark to pick the photo inset;
     * showMember calls initDisplay before any marker is built.
     */
    private static int                  density;

    /**
     * These values are set as marker titles so the marker click listener can tell marker kinds
     * apart.
     */
    private String                      MARKER_TYPE_CHILD     = "1";
    private String                      MARKER_TYPE_HOME      = "2";
    private String                      MARKER_TYPE_SCHOOL    = "3";
    private String                      MARKER_TYPE_MY        = "4";
    private String                      MARKER_TYPE_POI       = "5";

    private LinearLayout                layout;
    private ListView                    listView;
    private SimpleAdapter               mAdapter;

    private List<ChildBean>             listChild;
    private PopupWindow                 popupWindow;
    private ChildBean                   childBean;
    private DisplayImageOptions         options;
    /**
     * Latest location fix, or null until the first fix arrives; re-centering, street view and the
     * "my position" marker all read it.
     */
    private BDLocation                  mMyPosition;
    /**
     * Fallback coordinates used for street view when no location fix has arrived yet.
     */
    private double                      myChildLng            = 116.4037758869;
    private double                      myChildLat            = 39.91504949808;
    private String                      parentPhotoUrl;

    /**
     * Directory holding the downloaded photos, built in onCreate from the app photo path plus the
     * account id; each file in it is named by an account or child id.
     */
    private String                      photoPathString;
    /**
     * Download queue shared between downloadPhoto and handler; each entry maps "imgUrl" to a
     * source URL and "imgName" to the target file name.
     */
    private List<HashMap<String, String>> photoUrlList        = new ArrayList<HashMap<String, String>>();
    /**
     * Message code that handler reacts to; it is sent both when the photo download finishes and
     * when it fails.
     */
    private final int                   FINISH                = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: showMember ends in showChildren, which uses mBaiduMap, so
        // initMap has to run first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_myschool);
        EventBus.getDefault().register(this);
        // Built before showMember, because downloadPhoto and getMark both resolve photo files
        // under this directory.
        photoPathString = getApp().getPHOTO_PATH() + File.separator + getApp().getCid();
        parentPhotoUrl = LemiApp.getInstance().getCphotourl();
        initView();
        initMap();
        showMember();
    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Zoom level 17 is the initial zoom; the built-in location layer stays off because
        // own-position drawing is done with a custom marker in initMyLocation.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
        mBaiduMap.setMyLocationEnabled(false);

        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a new fix every 30000 ms (30 s); each fix goes to myListener.
        option.setScanSpan(30000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        // 初始化在线建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        // Filled by onGetSuggestionResult with suggestion keys.
        sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        initMapClickEvent();
    }

    private void initMapClickEvent() {
        // 对 marker 添加点击相应事件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                if (MARKER_TYPE_CHILD.equals(marker.getTitle()) || MARKER_TYPE_HOME.equals(marker.getTitle())
                        || MARKER_TYPE_SCHOOL.equals(marker.getTitle()) || MARKER_TYPE_MY.equals(marker.getTitle())) {
                    Button btnNavi = new Button(getApplicationContext());
                    btnNavi.setBackgroundResource(R.drawable.bg_chat_bottom);
                        return false;

                } else {
                    return true;
                }
            }
        });

    }

    /**
     * Pans to the given fix without changing zoom; a null fix, meaning none has arrived yet, is
     * only logged, so the map stays where it is.
     */
    private void showMeLocation(BDLocation bdLocation) {
        if (bdLocation == null) {
            LogUtil.d(TAG, "mylocation null");
        } else {
            LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll); // 移动到我的位置
            mBaiduMap.animateMapStatus(u);
        }
    }

    private void initChild() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back is handled, and it goes to the inherited doExit; held-key
        // repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            doExit(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void onResume() {
        super.onResume();
        initChild();
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.grow);
    }

    /**
     * Every screen this activity opens through onClick uses request code 1; any result code other
     * than 10 refreshes the title and photos, which redraws the markers when the download ends.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != 10) {
            initTitle();
            downloadPhoto();
        }

    }

    private void initView() {
        // rl_searchgroup is registered twice, and the second call just sets the same listener
        // again.
        findViewById(R.id.rl_haschildren).setOnClickListener(this);
        findViewById(R.id.iv_addcard).setOnClickListener(this);
        findViewById(R.id.sc_map_tips).setOnClickListener(this);
        findViewById(R.id.tv_showmode).setOnClickListener(this);
        findViewById(R.id.foot).setOnClickListener(this);
        findViewById(R.id.addcard).setOnClickListener(this);
        findViewById(R.id.locateme).setOnClickListener(this);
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
        findViewById(R.id.sc_telephone).setOnClickListener(this);
        findViewById(R.id.onCard).setOnClickListener(this);
        findViewById(R.id.monitoring).setOnClickListener(this);
        findViewById(R.id.sc_message).setOnClickListener(this);
        findViewById(R.id.homeWorkInfo).setOnClickListener(this);
        findViewById(R.id.schoolmore).setOnClickListener(this);
        findViewById(R.id.growuplog).setOnClickListener(this);
        findViewById(R.id.wronglog).setOnClickListener(this);
        findViewById(R.id.rl_searchgroup).setOnClickListener(this);
    }

    /**
     * Cases that open a screen set clazz and break to the shared tail; cases that act in place
     * return early and skip it. hideFlag makes the tail close the nearby-search panel, except for
     * the "around" button, which toggles that panel itself.
     */
    public void onClick(View v) {
        Class<?> clazz = null;
        boolean hideFlag = true;
        switch (v.getId()) {
        case R.id.addcard:
            clazz = ManageActivity.class;
            break;
        case R.id.growuplog: {
            clazz = GrowupLogPersonalActivity.class;
            break;
        }
        // 全屏
        case R.id.tv_showmode:
            MobclickAgent.onEvent(this, UmengEventKey.location_full);
            showFull();
            return;
        // 路况
        case R.id.cb_traffic:
            MobclickAgent.onEvent(this, UmengEventKey.location_tarf);
            // Traffic follows the checkbox: it is turned on only when getCheckbox reports "1" for
            // it.
            mBaiduMap.setTrafficEnabled("1".equals(getCheckbox(R.id.cb_traffic)));
            return;
        case R.id.rl_haschildren:
            showUserList();
            return;
        case R.id.iv_addcard:
            clazz = DeputyActivity.class;
            break;
        case R.id.sc_map_tips:
            // Tapping the tip hides it for good in this session and opens the same screen as the
            // add-card icon.
            findViewById(R.id.sc_map_tips).setVisibility(View.GONE);
            clazz = DeputyActivity.class;
            break;
        case R.id.around:
            // Cleared here so the shared tail does not hide the panel that showAround has just
            // toggled open.
            hideFlag = false;
            showAround();
            break;
        case R.id.foot:
            // 足迹
            onFoot();
            return;
        // 定位
        case R.id.locateme:
            MobclickAgent.onEvent(this, UmengEventKey.location);
            showMeLocation(mMyPosition);
            break;
        // A tap on the panel background closes it.
        case R.id.rl_searchgroup:
            hideAround();
            return;
        case R.id.sc_police:
            MobclickAgent.onEvent(this, UmengEventKey.location_pol);
            // Each category button runs a nearby search for its keyword around the current map
            // center and closes the panel; results arrive later in onGetPoiResult.
            searchButtonProcess("派出所");
            hideAround();
            return;
        case R.id.sc_hospital:
            MobclickAgent.onEvent(this, UmengEventKey.location_hos);
            searchButtonProcess("医院");
            hideAround();
            return;
        case R.id.sc_shop:
            MobclickAgent.onEvent(this, UmengEventKey.location_shop);
            searchButtonProcess("商场");
            hideAround();
            return;
        case R.id.sc_park:
            MobclickAgent.onEvent(this, UmengEventKey.location_park);
            searchButtonProcess("停车场");
            hideAround();
            return;
        case R.id.sc_bookcity:
            MobclickAgent.onEvent(this, UmengEventKey.location_book);
            searchButtonProcess("书城");
            hideAround();
            return;
        case R.id.cb_state:
            if ("1".equals(getCheckbox(R.id.cb_state))) {
                MobclickAgent.onEvent(this, UmengEventKey.location_sate);
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            } else {
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            }
            return;
        case R.id.cb_street: {
            hideAround();
            // Street view opens at the last fix, or at the fallback child coordinates if no fix
            // has arrived yet.
            BDLocation location = new BDLocation();
            if (mMyPosition != null) {
                location = mMyPosition;
            } else {
                location.setLatitude(myChildLat);
                location.setLongitude(myChildLng);
            }

            CheckBox checkBox = (CheckBox) findViewById(R.id.cb_street);
            // Unchecked right away, so the checkbox works like a button and opens street view on
            // every tap.
            checkBox.setChecked(false);
            Intent intent = new Intent(this, PanoViewActivity.class);
            intent.putExtra("mMyPosition", location);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            return;
        }
        case R.id.sc_telephone:
            MobclickAgent.onEvent(this, UmengEventKey.grow_call);
            this.callCard();
            hideAround();
            return;
        case R.id.onCard:
            clazz = CardlogActivity.class;
            break;
        case R.id.monitoring:
            clazz = CameraListActivity.class;
            break;
        case R.id.sc_message:
            clazz = AnnounceActivity.class;
            break;
        case R.id.homeWorkInfo:
            clazz = HomeWorkInfoActivity.class;
            break;
        case R.id.wronglog: {
            clazz = CorrectedBookActivity.class;
            break;
        }
        case R.id.schoolmore:
            clazz = MySchoolMoreActivity.class;
            break;
        default:
            break;
        }
        // Runs only for cases that break out of the switch, including the default case.
        if (hideFlag) {
            hideAround();
        }
        if (clazz != null) {
        	Intent intent = new Intent(this, clazz);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }

    /**
     * Opens the footprint screen for the current child; the children-list check matters because
     * showNone can install a placeholder current child even when nothing is bound.
     */
    private void onFoot() {
        if (getApp().getChildren() == null || getApp().getChildren() != null && getApp().getChildren().isEmpty()) {
            Util.toast("请先绑定智能学生证");
            return;
        }
        if (getApp().getCurChild() == null) {
        	Util.toast("请先绑定智能学生证");
            return;
        }
        Intent intent = new Intent(this, FootprintsActivity.class);
        intent.putExtra("tid", getApp().getCurChild().getTid());
        intent.putExtra("nickname", getApp().getCurChild().getNickname());
        if (getApp().getCurChild() != null) {
            intent.putExtra("photourl", getApp().getCurChild().getPhotourl());
        } else {
            intent.putExtra("photourl", "null");
        }
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    private void hideAround() {
        View view = findViewById(R.id.rl_searchgroup);
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the nearby-search panel: shows it if hidden, hides it if visible.
     */
    private void showAround() {
        View view = findViewById(R.id.rl_searchgroup);
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the button group; when it is hidden the label reads "退出全屏" with the shrink icon, and
     * when it is shown again the label and icon are reset to the full-screen ones.
     */
    private void showFull() {
        View view = findViewById(R.id.rl_buttongroup);
        TextView showmode = (TextView) findViewById(R.id.tv_showmode);
        String title = "全屏模式";
        Drawable leftDrawable = getResources().getDrawable(R.drawable.sc_amplification);
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            title = "退出全屏";
            leftDrawable = getResources().getDrawable(R.drawable.sc_narrow);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // from its intrinsic minimum size.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        showmode.setText(title);
        showmode.setCompoundDrawables(leftDrawable, null, null, null);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Listener removal and stop come before the map is destroyed; mMapView is then nulled so a
        // fix that arrives late is dropped by the listener's null check.
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        mMapView.onDestroy();
        mMapView = null;
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        super.onDestroy();
    }

    /**
     * The parameter holds a search keyword, not a city; it asks for page 0 of up to 20 places
     * within 3000 m of the current map center.
     */
    public void searchButtonProcess(String cityStr) {
        // 影响搜索按钮点击事件
        LatLng llCenter = mBaiduMap.getMapStatus().target;
        if (llCenter != null) {

            mPoiSearch
                    .searchNearby(new PoiNearbySearchOption().location(mMapView.getMap().getMapStatus().target)
                            .pageCapacity(20).radius(3000).pageNum(0).keyword(cityStr));
        }
    }

    /**
     * A null result or "not found" shows a toast; any error other than the three handled here is
     * ignored.
     */
    public void onGetPoiResult(PoiResult result) {
    	LogUtil.d("onGetPoiResult", String.valueOf(result));
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Clearing the map removes the child, home and school markers too, and the overlay
            // becomes the marker click listener; the next showChildren brings the markers back and
            // restores the listener.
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
            String strInfo = "在";
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            showToast(this, strInfo);
        }
    }

    /**
     * Place overlay whose click handler asks for details of the tapped place; the answer arrives
     * in onGetPoiDetailResult.
     */
    private class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            // index is the position of the tapped place in the result list that was passed to
            // setData.
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            mPoiSearch.searchPoiDetail((new PoiDetailSearchOption()).poiUid(poi.uid));
            return true;
        }
    }

    /**
     * A failed detail lookup shows a toast; a successful one opens the detail dialog.
     */
    public void onGetPoiDetailResult(final PoiDetailResult result) {
    	LogUtil.d("onGetPoiDetailResult", result.toString());
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast(this, "抱歉，未找到结果");
        } else {
            showPoi(result);
        }
    }

    /**
     * Replaces the suggestion list with the keys from the new result, skipping entries with a null
     * key; a null result or null suggestion list leaves the old list unchanged.
     */
    public void onGetSuggestionResult(SuggestionResult res) {
    	LogUtil.d("onGetSuggestionResult", String.valueOf(res));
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
     * Builds one line per field that is longer than one character, joined by newlines, in the
     * order tag, address, phone; with no usable phone the dial button is hidden.
     */
    private void showPoi(final PoiDetailResult result) {
        String content = "";
        boolean hasTelephone = true;
        if (result.getTag() != null && result.getTag().length() > 1) {
            if (content.length() > 0) {
                content += "\n";
            }
            content += "标签：" + result.getTag();
        }
        if (result.getAddress() != null && result.getAddress().length() > 1) {
            if (content.length() > 0) {
                content += "\n";
            }
            content += "地址：" + result.getAddress();
        }
        if (result.getTelephone() != null && result.getTelephone().length() > 1) {
            if (content.length() > 0) {
                content += "\n";
            }
            content += "电话：" + result.getTelephone();
        } else {
            hasTelephone = false;
        }
        final AlertDialogUtil alertDialogUtil = new AlertDialogUtil(this);
        alertDialogUtil.setTitle(result.getName());
        alertDialogUtil.setContent(content);
        if (!hasTelephone) {
            alertDialogUtil.hideConfirm();
        }
        alertDialogUtil.setConfirmClickListener("拨号", new View.OnClickListener() {
            public void onClick(View v) {
                // Dials only when the cleaned number has at least 3 characters; otherwise the tap
                // does nothing and the dialog stays open.
                String phone = parsePhone(result.getTelephone());
                if (phone != null && phone.length() >= 3) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
            }
        });
        alertDialogUtil.setCancelClickListener("返回", new View.OnClickListener() {
            public void onClick(View v) {
                alertDialogUtil.cancel();
            }
        });
        alertDialogUtil.show();
    }

    /**
     * 呼叫学生证
     */
    private void callCard() {
        // Dials the current child's card number; a number shorter than two characters counts as
        // not set.
        if (getApp().getCurChild() == null) {
            showToast(getApplicationContext(), "您还没有添加学生证");
        } else {
            if (getApp().getCurChild().getTmobile() == null || getApp().getCurChild().getTmobile().length() < 2) {
                showToast(getApplicationContext(), "请先设置学生证的电话号码");
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getApp().getCurChild().getTmobile()));
                startActivity(intent);
            }
        }
    }

    /**
     * 解析电话的字符串
     */
    private String parsePhone(String str) {
        if (str != null) {
            if (str.contains(",")) {
                str = str.split(",")[0];
            }
            if (str.contains(";")) {
                str = str.split(";")[0];
            }
        } else {
            return null;
        }
        if (str == null) {
            return null;
        }
        str = str.replace("(", "");
        str = str.replace(")", "");
        str = str.replace("-", "");
        str = str.replace(" ", "");
        return str;
    }

    /**
     * 当没有添加手表的时候 显示一个假的中心位置
     */
    private void showNone() {
        if (getApp().getCurChild() == null) {
            childBean = new ChildBean();
            childBean.setNickname("米信");
            childBean.setTid("-9999");
            childBean.setLatitude("39.915049498080");
            childBean.setLongitude("116.403775886900");
            getApp().setCurChild(childBean);
        }
    }

    /**
     * 显示用户列表
     */
    private void showUserList() {
        LogUtil.d("showUserList", "showUserList");
        View find_user = findViewById(R.id.rl_haschildren);
        find_user.getTop();
        int bottom = find_user.getBottom();
        // 获取距离屏幕顶部的距离的3/2
        int topdp = bottom * 3 / 2;
        // 设置显示的位置
        showPopupWindow(1, topdp);
    }

    /**
     * 显示popupwindow面板
     */
    public void showPopupWindow(final int x, final int y) {

        layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.find_user_dialog, null);
        listView = (ListView) layout.findViewById(R.id.find_dialog);
        mAdapter = new BlacknumberListAdapter(this, getChildData(), R.layout.find_list_item_text, new String[] {
                "Tname", "Timg" }, new int[] { R.id.find_text, R.id.find_image });
        listView.setAdapter(mAdapter);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the popup closes on touches outside it and on Back,
        // together with the outside-touchable and focusable flags.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 2);
        // Caps the popup height at half of the screen height.
        if (popupWindow.getHeight() > getWindowManager().getDefaultDisplay().getHeight() / 2) {
            popupWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight() / 2);
        }
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAsDropDown(findViewById(R.id.iv_current_photo));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Selecting a child makes it the app's current child, refreshes the title, closes the
            // popup, redraws all markers zoomed to fit, then animates to the chosen child.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String head = listChild.get(position).getTid();
                String username = listChild.get(position).getNickname();
                getApp().setCurChild(listChild.get(position));
                getApp().getCurChild().setTid(head);
                getApp().getCurChild().setNickname(username);
                initTitle();
                popupWindow.dismiss();
                popupWindow = null;
                showChildren(true);
                setCurrChildCenter(listChild.get(position));
            }
        });
    }

    /**
     * A null or blank title falls back to "位置查询".
     */
    private void showTitle(String title) {
        String showTitle = "位置查询";
        if (title == null || title.trim().equals("")) {
        } else {
            showTitle = title;
        }
        setItemText(R.id.tv_current_name, showTitle);

    }

    /**
     * Animates over one second to the child when its latitude is present and not a "null" or "无"
     * placeholder; otherwise it falls back to the last own fix.
     */
    private void setCurrChildCenter(ChildBean cb) {
        if ((!("null".equals(cb.getLatitude()) || cb.getLatitude() == null
                || "无".equals(cb.getLatitude()) || cb.getLatitude().length() < 2))
                || (cb != null && !Util.isBlank(cb.getLatitude()) && !("null".equals(cb.getLatitude())
                        || "无".equals(cb.getLatitude()) || cb.getLatitude().length() < 2))) {
            LatLng childLatLng = new LatLng(Double.valueOf(cb.getLatitude()), Double.valueOf(cb.getLongitude()));
            LogUtil.d("setCurrChildCenter",childLatLng.latitude + "," + childLatLng.longitude);
            MapStatus ms = new MapStatus.Builder().target(childLatLng).build();
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
            mBaiduMap.animateMapStatus(u, 1000);
        } else {
            showMeLocation(mMyPosition);
        }
    }

    /**
     * 获取显示信息
     */
    private void initDisplay() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.densityDpi;
    }

    /**
     * Shows the current child's nickname and photo; a photo URL of 10 characters or fewer is
     * treated as missing and the default photo drawable is used.
     */
    private void initTitle() {
        String initName = null;
        if (getApp().getCurChild() != null) {
            initName = getApp().getCurChild().getNickname();
            showTitle(initName);
        }
        ImageView iv = (ImageView) findViewById(R.id.iv_current_photo);
        if (getApp().getCurChild() != null && getApp().getCurChild().getPhotourl() != null
                && getApp().getCurChild().getPhotourl().length() > 10) {
            ImageLoader.getInstance().displayImage(getApp().getCurChild().getPhotourl(), iv, options);
        } else {
            iv.setImageResource(R.drawable.my_default_photo);
        }
    }

    /**
     * Popupwindow中适配器类 getView方式二
     */
    private final class BlacknumberListAdapter extends SimpleAdapter {
        private List<? extends Map<String, ?>> data;
        private LayoutInflater inflater;

        public BlacknumberListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = data;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.find_list_item_text, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.find_image);
                holder.friendname = (TextView) convertView.findViewById(R.id.find_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // Recycled rows clear the image loader's memory cache before the row is bound
                // again.
                imageLoader.clearMemoryCache();
            }
            // 显示获取的数据
            holder.friendname.setText((String) data.get(position).get("Tname"));
            String head = (String) data.get(position).get("photourl");
            LogUtil.d(TAG,holder.friendname.getText().toString() + ":" + head);
            if (head != null && head.length() > 10) {
                ImageLoader.getInstance().displayImage(head, holder.image, options);
            } else {
                ImageLoader.getInstance().displayImage(null, holder.image, options);
            }

            return convertView;

        }

        private class ViewHolder {
            public ImageView image;
            public TextView friendname; // 用户名
        }

    }

    /**
     * Circular photos cached in memory and on disk; the default photo is shown both for an empty
     * URL and for a failed load. initTitle and the picker rows depend on these options, so
     * showMember builds them first.
     */
    private void initImageOptions() {
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                /* image连接地址为空时 */
                .showImageForEmptyUri(R.drawable.my_default_photo)
                /* image加载失败 */
                .showImageOnFail(R.drawable.my_default_photo)
                .build();
    }

    /**
     * 获取popupwindow中ListView的数据源
     */
    private List<Map<String, Object>> getChildData() {
        // 建立hashmap链表处理数据
        List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
        // 给链表加数据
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
     * 显示学生证
     */
    private void showChildren(boolean flag) {
    	LogUtil.d("leme", "child count:" + getApp().getChildren());
        mBaiduMap.clear();
        if (overlayList == null)
            overlayList = new ArrayList<OverlayOptions>();
        else
            overlayList.clear();
        setItemText(R.id.distance_home, "离家距离  ");
        setItemText(R.id.distance_school, "离校距离  ");
        // A child whose latitude is null, "null", "无" or shorter than two characters is skipped.
        for (ChildBean child : getApp().getChildren()) {
            if ("null".equals(child.getLatitude()) || child.getLatitude() == null
                    || "无".equals(child.getLatitude()) || child.getLatitude().length() < 2) {
                LogUtil.d("mx", "skipped showchild:" + child.getNickname());
                continue;
            }
            showChild(child);
        }
        initMyLocation();
        // The manager draws the children and own-position markers gathered in overlayList, and
        // zoomToSpan fits the view to those markers only.
        MyOverlayManager mom = new MyOverlayManager(mBaiduMap);
        mom.addToMap();
        if (flag) {
            mom.zoomToSpan();
        }

        // Registered again after drawing, so a place overlay that onGetPoiResult set as the marker
        // listener no longer handles marker clicks.
        initMapClickEvent();

    }

    /**
     * 初始化地图中 我的位置
     */
    private void initMyLocation() {
        if (mMyPosition != null) {
            Bitmap bitmap = getMark(photoPathString + File.separator + getApp().getCid());
            LatLng point = new LatLng(Double.valueOf(mMyPosition.getLatitude()), Double.valueOf(mMyPosition
                    .getLongitude()));
            BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);
            // z-index 450 puts this marker below the current child (500) and above home (400),
            // school (300) and the other children (100).
            OverlayOptions option = new MarkerOptions().position(point).icon(bd).zIndex(450).title(MARKER_TYPE_MY);
            overlayList.add(option);
        }
    }

    /**
     * 显示学生证
     */
    private void showChild(ChildBean child) {
    	LogUtil.d("showChild", "show child:" + child.toString());
        LatLng point = new LatLng(Double.valueOf(child.getLatitude()), Double.valueOf(child.getLongitude()));
        int zindex = 100;
        // Only the current child gets the top z-index and the home and school markers with
        // distance labels.
        if (getApp().getCurChild() != null && child.getTid().equals(getApp().getCurChild().getTid())) {
            zindex = 500;
            // 显示家和学校的位置
            showExtra(child, point);
        }
        Bitmap bitmap = getMark(photoPathString + File.separator + child.getTid());
        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);
        OverlayOptions option = new MarkerOptions().position(point).icon(bd).zIndex(zindex).title(MARKER_TYPE_CHILD)
                .extraInfo(child.getBundle());
        overlayList.add(option);
    }

    /**
     * 返回定位图标 带学生证头像
     * 
     * @param filename
     *            头像文件路径
     */
    private Bitmap getMark(String filename) {
        Bitmap bitmapPhoto = getPhotoImage(filename);
        int ext = 13;
        if (density == DisplayMetrics.DENSITY_HIGH) {
            ext = 9;
        }
        if (density == DisplayMetrics.DENSITY_MEDIUM) {
            ext = 6;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.locate_child);
        int nRadius = bitmap.getWidth() * 57 / 70;
        if (bitmapPhoto != null) {
            bitmap = ImageUtil.mergeBitmap(bitmap, bitmapPhoto, nRadius, ext);
        }
        return bitmap;
    }

    /**
     * 获取本地图片
     * 
     * @param pathString
     *            路径
     */
    public static Bitmap getPhotoImage(String pathString) {
        Bitmap bitmap = null;
        File file = new File(pathString);
        if (file.exists()) {
            try {
                InputStream inputStream = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return bitmap;
    }

    /**
     * 显示离家距离 离家的位置
     * 
     * @param child
     * @param pointcenter
     */
    private void showExtra(ChildBean child, LatLng pointcenter) {
        String distance_home = "离家距离：";
        String distance_school = "离校距离：";
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        // 设置输出的时候保留几位小数
        df.setMaximumFractionDigits(2);
        // 显示家的位置
        if (child.getHomex() != null && child.getHomex().length() > 1 && !"null".equals(child.getHomex())) {
            LatLng point = new LatLng(Double.valueOf(child.getHomey()), Double.valueOf(child.getHomex()));
            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.sc_map_home);
            // 构建MarkerOption，用于在地图上添加Marker
            homeOption = new MarkerOptions().position(point).icon(bitmap).zIndex(400).title(MARKER_TYPE_HOME);
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(homeOption);
            double dh = DistanceUtil.getDistance(pointcenter, point);
            if (dh > 1000) {
                distance_home += df.format(dh / 1000) + "千米";
            } else {
                distance_home += (int) dh + "米";
            }

        } else {
            distance_home += "0米";
        }
        setItemText(R.id.distance_home, distance_home);

        // 显示学校的位置
        if (child.getSchoolx() != null && child.getSchoolx().length() > 1 && !"null".equals(child.getSchoolx())) {
            LatLng point = new LatLng(Double.valueOf(child.getSchooly()), Double.valueOf(child.getSchoolx()));
            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.sc_map_school);
            // 构建MarkerOption，用于在地图上添加Marker
            schoolOption = new MarkerOptions().position(point).icon(bitmap).zIndex(300).title(MARKER_TYPE_SCHOOL);
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(schoolOption);
            double dh = DistanceUtil.getDistance(pointcenter, point);
            if (dh > 1000) {
                distance_school += df.format(dh / 1000) + "千米";
            } else {
                distance_school += (int) dh + "米";
            }

        } else {
            distance_school += "0米";
        }
        setItemText(R.id.distance_school, distance_school);
    }

    /**
     * 显示家庭成员的位置
     */
    private void showMember() {
        initImageOptions();
        showNone();
        initDisplay();
        listChild = getApp().getChildren();
        ImageView iv = (ImageView) findViewById(R.id.iv_telephone);
        // 没有成员的时候
        if (listChild == null || listChild.isEmpty()) {
            findViewById(R.id.sc_map_tips).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_haschildren).setVisibility(View.GONE);
            findViewById(R.id.rl_nochildren).setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.sc_telephone_disable);
        } else {
            findViewById(R.id.sc_map_tips).setVisibility(View.GONE);
            findViewById(R.id.rl_nochildren).setVisibility(View.GONE);
            findViewById(R.id.rl_haschildren).setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.sc_telephone);
            // Stores this activity in the app's history map under the key "location".
            getApp().getHistory().put("location", this);
            initTitle();
            downloadPhoto();
        }
    }

    // 下载图片
    private void downloadPhoto() {
        // Rebuilds the queue with the account photo first, then one entry per child that has a
        // usable latitude, which is the same filter showChildren uses.
        photoUrlList.clear();
        HashMap<String, String> photo0 = new HashMap<String, String>();
        photo0.put("imgUrl", parentPhotoUrl);
        photo0.put("imgName", getApp().getCid());
        photoUrlList.add(photo0);
        for (ChildBean child : getApp().getChildren()) {
            if ("null".equals(child.getLatitude()) || child.getLatitude() == null
                    || "无".equals(child.getLatitude()) || child.getLatitude().length() < 2) {
                LogUtil.d("mx", "skipped showchild:" + child.getNickname());
                continue;
            }
            HashMap<String, String> photo = new HashMap<String, String>();
            photo.put("imgUrl", child.getPhotourl());
            photo.put("imgName", child.getTid());
            photoUrlList.add(photo);
        }

        // Saved text of the last finished queue; a URL counts as downloaded when it appears in
        // that text and its file exists.
        String donelistURL = LemiActivity.getDonePhotoUrl(MySchoolActivity.this);
        // Walks from the end down to index 1, so the account photo at index 0 stays in the queue;
        // going backwards keeps the indices still to be visited valid as entries are removed.
        for (int i = photoUrlList.size() - 1; i >0 ; i--) {
            File photoFile = new File(photoPathString, photoUrlList.get(i).get("imgName").toString());
            String imgUrl = photoUrlList.get(i).get("imgUrl");
            if (imgUrl != null && donelistURL.contains(imgUrl) && photoFile.exists()) {
                photoUrlList.remove(photoUrlList.get(i));
            }
        }

        // If anything remains to fetch, the markers are drawn only after the download reports
        // back; otherwise they are drawn at once.
        if (photoUrlList.size()>0) {
            DownloadService downloadService = new DownloadService(photoPathString, photoUrlList, new DownloadService.DownloadStateListener() {
                @Override
                public void onFinish() {
                    handler.sendEmptyMessage(FINISH);
                }
                @Override
                public void onFailed() {
                    handler.sendEmptyMessage(FINISH);
                }
            });
            downloadService.startDownload();
        }else{
            showChildren(true);
        }
        
        
    }

    /**
     * Runs on the thread that created the activity, so showChildren can touch the map even though
     * the download callbacks send the message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FINISH:
                // Records the queue's text form as the done list, even after a failed download,
                // which lets the next downloadPhoto call skip those URLs if their files exist.
                LemiActivity.setDonePhotoUrl(MySchoolActivity.this,photoUrlList.toString());
                showChildren(true);
                break;

            default:
                break;
            }
        }
    };

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Drops fixes that arrive after onDestroy has nulled the map view.
            if (location == null || mMapView == null)
                return;
            LogUtil.d(TAG,"mylocation");
            // The direction is fixed at 100 rather than read from the fix.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            mMyPosition = location;
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Supplies overlayList to the overlay helper, so addToMap and zoomToSpan work on the markers
     * gathered by showChildren.
     */
    private class MyOverlayManager extends OverlayManager {
        /**
         * 通过一个BaiduMap 对象构造
         * 
         * @param baiduMap
         */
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

    }

    /**
     * Recreates the list if it is null and returns the same instance that showChild and
     * initMyLocation fill.
     */
    private List<OverlayOptions> getAllOverlay() {
        if (overlayList == null)
            overlayList = new ArrayList<OverlayOptions>();
        LogUtil.d(TAG,"overlayList size=" + overlayList.size());
        return overlayList;
    }

    /**
     * Event-bus callback for a child update on the main thread; a refresh flag reloads the list
     * and title, and the markers are always redrawn without zooming so the user's view stays put.
     */
    public void onEventMainThread(ChildBean cb) {
        LogUtil.d(TAG,"onEventMainThread");
        if (cb.isRefresh() && getApp().getChildren() != null) {
            listChild = getApp().getChildren();
            initTitle();
        }
        showChildren(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

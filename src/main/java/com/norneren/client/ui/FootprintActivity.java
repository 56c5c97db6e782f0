/*
 * Shows one footprint of a list on a Baidu map and lets the user step through the rest. The list
 * is the static one FootprintsActivity last filled, and the intent's index picks the entry to
 * start from. onCreate binds the map view before initMap centers it on that entry at zoom 14 and
 * draws the whole route once, while showLocationInfo fills the place and time texts. The back and
 * forward arrows move a shared index within the list's bounds and recenter the map, but the drawn
 * route stays as it was.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.norneren.client.R;
import com.norneren.client.service.FootprintBean;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MarqueeText;
import com.norneren.client.util.UmengEventKey;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * 足迹
 */
public class FootprintActivity extends LemiActivity {
    private String TAG = FootprintActivity.class.getSimpleName();
    /**
     * Holds the list object FootprintsActivity.footprints referred to when onCreate ran; if that
     * field is later given a new list, this one keeps the old one.
     */
    private List<FootprintBean> footprints;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView loc;
    private String tid;
    private String nickname;
    /**
     * Position in footprints of the entry shown. It starts from the intent's index extra, or 0 if
     * that is absent, and the arrow buttons change it.
     */
    private int index=0;
    /**
     * One row per interior footprint, each row holding a single point; showData fills it.
     */
    private LatLng[][] routeData;
    private DisplayImageOptions options; // 设置图片显示相关参数
    private ImageLoader imageLoader=ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        footprints=FootprintsActivity.footprints;
        setContentView(R.layout.footprint);
        Intent i=this.getIntent();
        index=i.getIntExtra("index", 0);
        nickname=i.getStringExtra("nickname");
        tid=i.getStringExtra("tid");
        // Must run before initMap, which draws on mBaiduMap.
        setMapEvent();
        setBackEvent();
        setNavBack();
        setNavForward();
        initMap();
        options = ImageUtil.initImageOptions(null, 0);
        // Fills the place name and time for the starting entry; initMap has already centered the
        // map.
        showLocationInfo(index);
        setLocateBannerEvent();

        setItemText(R.id.location_childname, nickname);
        String url=this.getApp().getCurChild().getPhotourl();
        // Only a URL starting with http (so https too) is loaded into the photo view; otherwise
        // the layout's own image stays.
        if(url!=null&&url.startsWith("http")){
            ImageView iv=(ImageView)findViewById(R.id.location_childphoto);
            ImageLoader.getInstance().displayImage(url, iv, options);
        }
        LogUtil.d("foot", "oncreated");
    }

    private void setMapEvent(){
        mMapView = (MapView)findViewById(R.id.bmapsView);
        mBaiduMap=mMapView.getMap();
    }

    private void setLocateBannerEvent(){
        RelativeLayout banner=(RelativeLayout)findViewById(R.id.loc_bottom);
        banner.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }

        });

    }

    private void initMap(){
        FootprintBean fp=footprints.get(index);
        // Coordinates arrive as strings, and Double.valueOf throws NumberFormatException on a
        // non-numeric one.
        double lat=Double.valueOf(fp.getLatitude()).doubleValue();
        double lon=Double.valueOf(fp.getLongitude()).doubleValue();
        LogUtil.d("initMap", "initMap, x="+lon+",y="+lat);
        // The first update moves the center to the entry, then a second update sets zoom 14.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat,lon)));
        MapStatus mapStatus = new MapStatus.Builder().zoom(14).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);

        showData();
    }

    /**
     * 显示足迹lite版本
     */
    private void showData() {
        LogUtil.d("showpint", "showPoint");
        if (footprints == null || footprints.isEmpty()) {
            return;
        }
        // Rows are for interior footprints only. With 5 entries this gives 3 rows, for indices 1
        // to 3, and with 2 or fewer entries it gives 0 rows.
        routeData = new LatLng[Math.max(footprints.size() - 2, 0)][1];
        List<LatLng> points = new LinkedList<LatLng>();

        // i walks indices 1 to size-2 while j counts rows from 0, so j is always i-1.
        for (int i = 1, j = 0; i < footprints.size() - 1; i++, j++) {
            double lat = Double.valueOf(footprints.get(i).getLatitude())
                    .doubleValue();
            double lon = Double.valueOf(footprints.get(i).getLongitude())
                    .doubleValue();
            LatLng p = new LatLng(lat, lon);
            routeData[j][0] = p;
            points.add(p);
        }

        // A line needs two points at least.
        if (points.size() >= 2) {
            OverlayOptions ooPolyline = new PolylineOptions().width(10)
                    .color(0xAAFF0000).points(points);
            mBaiduMap.addOverlay(ooPolyline);
        }

        // The start marker uses index 0 and z-index 9998. The stop marker below uses the last
        // index and 9999, so it draws above the start where they overlap. With a single entry only
        // the start marker appears.
        if (footprints.size() >= 1) {
            double lat = Double.valueOf(footprints.get(0).getLatitude())
                    .doubleValue();
            double lon = Double.valueOf(footprints.get(0).getLongitude())
                    .doubleValue();
            LatLng p = new LatLng(lat, lon);
            LatLng start = p;
            showPoint(start, R.drawable.ic_track_start, 9998);
        }
        if (footprints.size() >= 2) {
            double lat = Double.valueOf(footprints.get(footprints.size() - 1)
                    .getLatitude()).doubleValue();
            double lon = Double.valueOf(footprints.get(footprints.size() - 1)
                    .getLongitude()).doubleValue();
            LatLng p = new LatLng(lat, lon);
            LatLng stop = p;
            showPoint(stop, R.drawable.ic_track_stop, 9999);
        }
        LogUtil.d("showpint", "finish");
    }

    /**
     * Adds one marker with the given drawable at p, using idx as the marker's z-index.
     */
    private void showPoint(LatLng p, int resouceid, int idx) {

        // 构建Marker图标
        BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(resouceid);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions ooA = new MarkerOptions().position(p).icon(bdA)
                .zIndex(idx);
        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlay(ooA);
    }

    /**
     * Writes the entry's place and post time into the two text views and returns its coordinates.
     * It does not touch the map.
     */
    private LatLng showLocationInfo(int currIndex){
        FootprintBean fp=footprints.get(currIndex);
        loc=(MarqueeText)findViewById(R.id.footprint_loc);
        TextView loctime=(TextView)findViewById(R.id.footprint_time);

        LogUtil.d("content",fp.getLoc());
        loc.setText(fp.getLoc());
        loctime.setText(fp.getPosttime());

        double lat=Double.valueOf(fp.getLatitude()).doubleValue();
        double lon=Double.valueOf(fp.getLongitude()).doubleValue();
        LatLng p=new LatLng(lat,lon);
        return p;
    }
    /**
     * Used by the arrow buttons: it updates the texts, then recenters the map on the entry without
     * drawing anything new.
     */
    private void setLocationInfo(int currIndex){
        showLocationInfo(currIndex);
        FootprintBean fp=footprints.get(currIndex);
        double lat=Double.valueOf(fp.getLatitude()).doubleValue();
        double lon=Double.valueOf(fp.getLongitude()).doubleValue();
        LatLng p1=new LatLng(lat,lon);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(p1));
        LogUtil.d("foot", "setLocationInfo3");
    }

    private void setNavBack(){
        ImageView footprint_back=(ImageView)findViewById(R.id.footprint_back);
        footprint_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(footprints==null) return;
                // Steps back one entry. At index 0, or with an index outside the list, it lands on
                // 0. For example, 3 becomes 2 and 0 stays 0.
                if(index>0&&index<footprints.size()){
                    index--;
                }else{
                    index=0;
                }
                setLocationInfo(index);
            }
        });
    }

    private void setNavForward(){
        ImageView footprint_forward=(ImageView)findViewById(R.id.footprint_forward);
        footprint_forward.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(footprints==null) return;
                // Steps forward one entry and stays put at the last index. With 5 entries, 3
                // becomes 4 and 4 stays 4.
                if(index>=0&&index<footprints.size()-1){
                    index++;
                }else{
                    index=footprints.size()-1;
                }
                setLocationInfo(index);
            }

        });
    }

    @Override
    protected void onPause() {
        // 在activity执行onPause时执行mMapView. onPause (),实现地图生命周期管理
        mMapView.onPause();
        super.onPause();

        // Page timing is keyed by the version key plus the class name, matching the onPageStart
        // call in onResume.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        LogUtil.d("foot", "onResume");
        // 在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
        super.onResume();

        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        // Also counts one event under the same key on each resume.
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    /**
     * Releases the map view before the activity itself is destroyed, the same way onPause and
     * onResume are forwarded.
     */
    @Override
    protected void onDestroy() {
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        super.onDestroy();
    }
}

/*
 * Shows a street-level panorama at coordinates passed in the Intent extras, using a map manager
 * created once on the application object. onCreate sets up that manager if it is absent, then
 * inflates the layout and configures the panorama view. The lifecycle callbacks forward resume,
 * pause and destroy to the view, and the listener callbacks only log load progress.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.norneren.client.R;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.LatLngUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

public class PanoViewActivity extends LemiActivity implements PanoramaViewListener {
    private PanoramaView mPanoView;
    private String lat, lng;
    private String TAG = PanoViewActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LemiApp app = (LemiApp) this.getApplication();
        // The manager lives on the application object, so it is created and initialised once and
        // reused by later instances of this activity.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(app);
            app.mBMapManager.init(new MKGeneralListener() {
                @Override
                public void onGetPermissionState(int iError) {
                    // A non-zero code is logged as a key or network problem; 0 is logged as
                    // successful authentication.
                    if (iError != 0) {
                        LogUtil.d(TAG,
                                "请在AndoridManifest.xml中输入正确的授权Key,并检查您的网络连接是否正常！error: "
                                        + iError);
                    } else {
                        LogUtil.d(TAG, "key认证成功");
                    }
                }
            });
        }
        // The manager is set up before setContentView inflates the panorama view.
        setContentView(R.layout.activity_panoview);

        setBackEvent();

        initPanoView();
    }

    private void initPanoView() {
        mPanoView = (PanoramaView) findViewById(R.id.panorama);
        mPanoView.setPanoramaViewListener(this);
        mPanoView.setShowTopoLink(true);
        // Sets topology links on, a zoom level of 5 and high-definition images before any panorama
        // is requested.
        mPanoView.setPanoramaZoomLevel(5);

        mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionHigh);

        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");
        LatLng latlng = LatLngUtil.getLatLng(lat, lng);
        mPanoView.setArrowTextureByUrl("http://d.lanrentuku.com/down/png/0907/system-cd-disk/arrow-up.png");
        // LatLngUtil returns null when the extras cannot be turned into a position, and the view
        // then falls back to a fixed panorama id.
        if (latlng != null)
            mPanoView.setPanorama(latlng.latitude, latlng.longitude);
        else
            mPanoView.setPanorama("0100220000130817164838355J5");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the panorama view before the superclass teardown.
        mPanoView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Forwards resume and pause to the panorama view before the superclass call and the
        // analytics calls.
        mPanoView.onResume();
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        mPanoView.onPause();
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onLoadPanoramaBegin() {
        LogUtil.d(TAG, "onLoadPanoramaBegin");
    }

    @Override
    public void onLoadPanoramaEnd(String result) {
        LogUtil.d(TAG, "onLoadPanoramaEnd:" + result);
    }

    @Override
    public void onLoadPanoramaError(String error) {
        LogUtil.d(TAG, "onLoadPanoramaError:" + error);
    }
}

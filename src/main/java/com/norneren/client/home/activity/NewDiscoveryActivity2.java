/*
 * Runs a discovery screen: a pull-to-refresh list of information items whose header holds an
 * auto-rotating banner pager, shortcut tiles and a sign-in button. A refresh first posts the
 * banner request (refreshBannerData). Its success parses the banner array once and posts
 * LOAD_DATA_SUCCESS to myhandler, which builds the pager pages once. Success or failure then
 * chains into submitInformationReq, which loads one page of items into the inherited adapter.
 * myhandler also drives the rotation by reposting SWITCH_VIEW_PAGE_BANNER every
 * VIEW_PAGE_BANNER_DELAY ms until destoryStatsu is set. Sign-in updates the app's user sign flag
 * and may show a points dialog that the same handler dismisses after 2 seconds.
 */
package com.norneren.client.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.base.LemePLVBaseActivity;
import cc.leme.jf.client.ui.CorrectedBookActivity;
import cc.leme.jf.client.ui.WebViewActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.IntegralDialog;
import com.norneren.client.R;
import com.norneren.client.adapter.MyViewPageAdapter;
import com.norneren.client.custom.dialog.ShowMenuDialog;
import com.norneren.client.home.adapter.InformationAdapter;
import com.norneren.client.home.bean.BannerBean;
import com.norneren.client.home.bean.InformationDetailBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.DailyEnglishActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MixinActivity;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on emptyView, loadingView, refreshListView, commonAdapter, PageNum, loadFinish and
 * httpHandler, which are inherited and not declared here.
 */
public class NewDiscoveryActivity2 extends LemePLVBaseActivity implements
        AdapterView.OnItemClickListener {
    private static String TAG = NewDiscoveryActivity2.class.getSimpleName();
    /**
     * Static, so it is shared across instances; message 2 on myhandler dismisses whichever dialog
     * was shown last.
     */
    private static IntegralDialog mIntegralDialog = null;

    private View detailHeader;

    private ArrayList<InformationDetailBean> list;

    /**
     * viewpage
     */
    private LinearLayout dotGroup;
    private ViewPager mViewPager;
    private FrameLayout frame_layout_viewpage;
    private MyViewPageAdapter myViewPageAdapter;
    private MyRollingPageChangeListener myRollingPageChangeListener;
    private ArrayList<ImageView> imageViews;// 广告页的图片

    private View ly_information, ly_study_space, ly_mixin_activity, ly_insurance;

    private ImageView iv_nearby_rela;
    private TextView tv_sign;

    private ShowMenuDialog showMenuDialog;

    private List<BannerBean> bannerList; // banner数据
    private DisplayImageOptions loadImageOptions;// 加载viewpage图片

    private BannerOnClickListener bannerOnClickListener;// banner点击监听
    private ArrayList<String> mUrlsList;
    private View[] dots;// banner切换原点

    /**
     * Set before the banner array is parsed, so only the first successful banner response is ever
     * parsed.
     */
    private boolean initBannerStatus = false;// 是否已解析banner数据
    /**
     * Guards loadDataSuccess so the pager and dots are built at most once, even though every
     * refresh posts LOAD_DATA_SUCCESS.
     */
    private boolean showBannerStatus = false;// banner是否已展示
    /**
     * Checked on each rotation tick; when false the tick skips the page change but still reposts
     * itself.
     */
    private boolean onResumeStatus = true;// 是否停止
    /**
     * Set in onDestroy so that a rotation tick already being dispatched stops the loop instead of
     * reposting.
     */
    private boolean destoryStatsu = false;// 是否已经销毁
    /**
     * Never changed here, so the banner request always sends currpage 1.
     */
    private int page = 1;
    /**
     * Time of the last first back press; 0 means none yet, so the first press always only shows
     * the toast.
     */
    private long mExitTime = 0;

    private static final int LOAD_DATA_SUCCESS = 0x1001;
    private static final int SWITCH_VIEW_PAGE_BANNER = 0x1007;
    /**
     * Delay in milliseconds between banner rotation ticks and before the first one.
     */
    private static final int VIEW_PAGE_BANNER_DELAY = 4000;// 轮动图片的时间

    /**
     * Runs every message on the main thread, so banner building, page switching and dialog
     * dismissal can touch views directly; message 2 is the delayed points-dialog dismissal.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_SUCCESS:
                    loadDataSuccess();
                    break;
                case SWITCH_VIEW_PAGE_BANNER:
                    switchViewpageBanner();
                    break;
                case 2:
                    if (mIntegralDialog != null) {
                        mIntegralDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pager index to show on the next tick; onPageSelected overwrites it with the page actually
     * selected, so a manual swipe makes rotation continue from the swiped page.
     */
    private int currentItem = 0; // 当前banner图片
    /**
     * Shows the points text (for example "+5") in a dialog that can't be dismissed by touching
     * outside, and queues message 2 so myhandler dismisses it 2000 ms later.
     */
    private void showIntegralDialog(Context context, String uScore) {
        mIntegralDialog = new IntegralDialog(context, uScore);
        mIntegralDialog.setCanceledOnTouchOutside(false);
        mIntegralDialog.setData(uScore);
        mIntegralDialog.show();
        Message message = new Message();
        message.what = 2;
        myhandler.sendMessageDelayed(message, 2000);
    }

    // 加载viewpage banner数据后执行
    private void loadDataSuccess() {
        if (showBannerStatus == false) {// banner图片展示
            showBannerStatus = true;
            // Display options must be set before setViewpageDataToView, because
            // initViewpageImageview passes them to every image load.
            loadImageOptions = Util.getListviewDisplayImageOptions();
            setViewpageDataToView();
        }
    }

    private void setViewpageDataToView() {
        LogUtil.i("bannerList=" + (bannerList == null ? 0 : bannerList.size()));
        // A null or empty bannerList builds nothing and never starts rotation, so the header pager
        // stays empty.
        if (bannerList != null && bannerList.size() > 0) {
            imageViews = new ArrayList<ImageView>();
            mUrlsList = new ArrayList<String>();
            initViewpageImageview();
            initDotsView();
            myViewPageAdapter = new MyViewPageAdapter(imageViews);
            mViewPager.setAdapter(myViewPageAdapter);
            // Starts far into the index range so the user can also swipe backwards; with 3 banners
            // it starts at 300, and 300 % 3 = 0 lines up with the first dot being focused.
            mViewPager.setCurrentItem(imageViews.size() * 100);
            // Starts the rotation loop that switchViewpageBanner keeps alive by reposting.
            myhandler.sendEmptyMessageDelayed(SWITCH_VIEW_PAGE_BANNER,
                    VIEW_PAGE_BANNER_DELAY);
        }
    }

    private void initViewpageImageview() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        for (int i = 0; i < bannerList.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // All pages share one listener; it finds the banner through the index stored in the
            // tag below.
            imageView.setOnClickListener(bannerOnClickListener);
            imageView.setImageResource(R.drawable.img_loading_bg);
            // The banner index read back by BannerOnClickListener to pick the outsideurl.
            imageView.setTag(i);
            BannerBean bannerBean = bannerList.get(i);
            // The loading placeholder set above stays visible until the asynchronous load
            // completes.
            imageLoader.displayImage(bannerBean.getPhotourl(), imageView,
                    loadImageOptions);
            imageViews.add(imageView);
            mUrlsList.add(Util.getSmallPath(bannerBean.getOutsideurl(), "@80q.png"));
        }
    }

    private void initDotsView() {
        // One dot per banner; the pager position modulo dots.length picks the dot to highlight.
        dots = new View[imageViews.size()];
        for (int i = 0; i < imageViews.size(); i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    Util.screenWidth / 40, Util.screenWidth / 40);
            // Right margin by integer division, for example 1080/44 = 24 px.
            lp.setMargins(0, 0, Util.screenWidth / 44, 0);// l,t,r,b
            dot.setLayoutParams(lp);
            // Only the first dot starts focused, matching the start position of size*100.
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.dot_focused);
            } else {
                dot.setBackgroundResource(R.drawable.dot_normal);
            }
            dots[i] = dot;
            dotGroup.addView(dot);
        }
    }

    // banner切换
    private void switchViewpageBanner() {
        // After destruction the queue is cleared and no new tick is posted, which ends the loop.
        if (destoryStatsu == true) {// 是否已经销毁
            if (myhandler != null) {
                myhandler.removeCallbacksAndMessages(null);
            }
        } else {// 执行banner切换
            if (onResumeStatus == true) {
                // Resets before currentItem++ could overflow; size*100 is a multiple of the banner
                // count, so rotation restarts at the first banner.
                if (currentItem >= Integer.MAX_VALUE - 2)
                    currentItem = imageViews.size() * 100;
                // setCurrentItem fires onPageSelected when the page changes, which writes the
                // position into currentItem before the increment below.
                mViewPager.setCurrentItem(currentItem);
                currentItem++;
            }

            // Reposted whether or not the page changed, so rotation resumes by itself once
            // onResumeStatus is true.
            myhandler.sendEmptyMessageDelayed(SWITCH_VIEW_PAGE_BANNER,
                    VIEW_PAGE_BANNER_DELAY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_discovery2);
        initActivity();
    }

    @Override
    protected void onDestroy() {
        // Flag first so a tick already running sees it, then the queue is cleared of rotation
        // ticks and pending dialog dismissal.
        destoryStatsu = true;
        myhandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        emptyView = this.findViewById(R.id.empty_list_item);
        // loadingView is hidden from the start; this screen never shows it.
        loadingView = this.findViewById(R.id.ly_loading);
        loadingView.setVisibility(View.GONE);

        iv_nearby_rela = (ImageView) this.findViewById(R.id.iv_nearby_rela);
        tv_sign = (TextView) findViewById(R.id.tv_sign);

        // Inflated without a parent and added as a list header, so list positions are offset by
        // the header count (see onItemClick).
        detailHeader = LayoutInflater.from(this).inflate(R.layout.header_new_discovery, null);
        // listView
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        refreshListView.getRefreshableView().addHeaderView(detailHeader);
        // Starts with no data; items arrive through handleHttpResult in submitInformationReq.
        commonAdapter = new InformationAdapter(NewDiscoveryActivity2.this, null, R.layout.item_information);
        ((InformationAdapter) commonAdapter).setType("discovery");
        refreshListView.setAdapter(commonAdapter);

        // Must follow the tv_sign lookup, because it writes to that view.
        initMainData();

        // init head view
        initHeadView();

        initDialog();
    }

    private void initMainData() {
        // A sign value of "1" means today's sign-in is done, so the button shows the finished
        // text.
        if (getApp().getMy().getSign().equals("1")) {
            tv_sign.setText(getString(R.string.txt_sign_finished));
        }
    }

    /**
     * 顶部viewpaget
     */
    private void initHeadView() {
        mViewPager = (ViewPager) detailHeader.findViewById(R.id.jazzy_pager);
        dotGroup = (LinearLayout) detailHeader.findViewById(R.id.dotGroup);
        frame_layout_viewpage = (FrameLayout) detailHeader.findViewById(R.id.frame_layout_viewpage);
        myRollingPageChangeListener = new MyRollingPageChangeListener();
        bannerOnClickListener = new BannerOnClickListener();
        mViewPager.setOnPageChangeListener(myRollingPageChangeListener);// banner轮动监听
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) frame_layout_viewpage.getLayoutParams();
        // Banner area is one third of screen height, for example 1920/3 = 640 px; the params
        // object is changed in place before the first layout.
        lp.height = Util.getScreenHeight(NewDiscoveryActivity2.this) / 3;// 广告页高度

        ly_information = detailHeader.findViewById(R.id.ly_information);
        ly_study_space = detailHeader.findViewById(R.id.ly_study_space);
        ly_mixin_activity = detailHeader.findViewById(R.id.ly_mixin_activity);
        ly_insurance = detailHeader.findViewById(R.id.ly_insurance);
    }

    @Override
    protected void setListenerToView() {
        // Needs initView to have run first, since these views are looked up there.
        ly_information.setOnClickListener(this);
        ly_study_space.setOnClickListener(this);
        ly_mixin_activity.setOnClickListener(this);
        ly_insurance.setOnClickListener(this);
        iv_nearby_rela.setOnClickListener(this);
        tv_sign.setOnClickListener(this);

        // listView
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                // A pull-down restarts at the first item page and reloads banners first, which
                // then chains into the item request.
                PageNum = 1;
                reqeustNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is cleared when an item request starts, so a pull-up while one is
                // pending only ends the refresh animation instead of requesting the next page.
                if (loadFinish) {
                    PageNum++;
                    submitInformationReq();
                } else {
                    // 通知加载结束
                    httpHandler.sendEmptyMessage(4098);
                }
            }
        });
        refreshListView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    protected void reqeustNetworkData() {
        // Always loads banners first; the item list follows from refreshBannerData's callbacks.
        refreshBannerData();
    }

    private void startWebViewActivity(String title, String outsideurl) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("outsideurl", outsideurl);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    /**
     * 亲子资讯
     */
    private void submitInformationReq() {
        // Blocks further pull-up paging until loadFinish is set true again.
        loadFinish = false;
        JsonRequest jsonRequest = getParams_2();
        JSONObject jsonObject = jsonRequest.getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost("http://www.service.example/jsonclient", jsonObject,
                TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        ((InformationAdapter) commonAdapter).handleHttpResult(
                                response, PageNum, InformationDetailBean.class,
                                httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.toast(getString(R.string.exception_network));
                    }
                });
    }

    private JsonRequest getParams_2() {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "120");
        jsonRequest.put("action", "1");
        // Falls back to "0" when there is no current child or it has no tid.
        jsonRequest.put("tid", getApp().getCurChild() != null && getApp().getCurChild().getTid() != null ? getApp().getCurChild().getTid() : "0");
        jsonRequest.put("cid", getApp().getCid());

        // Sends the page number as a string.
        jsonRequest.put("currpage", PageNum + "");
        return jsonRequest;
    }

    // 点击资讯看详情
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Subtracts the list headers; with one header, position 1 becomes item 0, and a click on
        // the header gives a negative value that is ignored below.
        int realPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
        // Kept in the list field so onActivityResult can replace the returned item in it.
        list = (ArrayList<InformationDetailBean>) commonAdapter
                .getDatas();
        // 点击的是头部
        if (realPosition < 0) {
            return;
        }
        Intent intent = new Intent(this, InformationDetailActivity.class);
        intent.putExtra("information", list.get(realPosition));
        intent.putExtra("position", realPosition);
        // Opened with request code 2; onActivityResult reacts to result code 2.
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.enter_righttoleft,
                R.anim.exit_righttoleft);
        LogUtil.d(TAG, "onItemClick: pos=" + realPosition + ",id=" + id);
        LogUtil.d(TAG,
                "亲子资讯的ID==" + ((InformationDetailBean) commonAdapter.getItem(realPosition)).getId());

    }

    /**
     * 刷新banner数据
     */
    private void refreshBannerData() {
        JsonRequest jsonRequest = getLoadRefreshRequest();
        JSONObject request = jsonRequest.getJsonObject();
        LogUtil.i(request.toString());
        MyRequest.requestPost("http://www.service.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(response.toString());
                parserRefreshJson(response);
                // Items load after banners on success and on error alike, so the list still fills
                // when the banner request fails.
                submitInformationReq();
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast(getString(R.string.exception_network));
                submitInformationReq();
            }
        });
    }

    private JsonRequest getLoadRefreshRequest() {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "72");
        jsonRequest.put("action", "2");
        jsonRequest.put("cid", ((LemiApp) getApplication()).getCid());
        // Unlike the other requests, tid here is the user's own id, not the current child's tid.
        jsonRequest.put("tid", ((LemiApp) getApplication()).getMy().getId());
        jsonRequest.put("currpage", page + "");
        return jsonRequest;
    }

    private void parserRefreshJson(JSONObject response) {
        try {
            // If the response lacks photourlfind, the exception skips LOAD_DATA_SUCCESS for that
            // response, and because the flag is already true, later refreshes don't parse banners
            // again.
            if (initBannerStatus == false) {
                initBannerStatus = true;
                parserPhotourlfindJson(response.getJSONArray("photourlfind"));
            }

            // Posted on every successful response; loadDataSuccess ignores it after the first
            // display.
            myhandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parserPhotourlfindJson(JSONArray photourlfind)
            throws JSONException {
        // An empty array leaves bannerList unchanged, null on the first load, so no pager is
        // built.
        if (photourlfind.length() > 0) {
            bannerList = new ArrayList<BannerBean>();
            for (int i = 0; i < photourlfind.length(); i++) {
                JSONObject jsonObject = photourlfind.getJSONObject(i);
                BannerBean bannerBean = new BannerBean();// 实体类
                bannerBean.setPhotourl(jsonObject.getString("photourl"));
                // outsideurl is optional; without it the banner's outsideurl stays unset and a tap
                // opens the web view with that value.
                if (jsonObject.has("outsideurl")) {
                    bannerBean.setOutsideurl(jsonObject.getString("outsideurl"));
                }
                bannerList.add(bannerBean);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches taps on the header tiles, the nearby icon and the sign button registered in
        // setListenerToView.
        switch (v.getId()) {
            case R.id.iv_nearby_rela:
                startNewActivity(NearbyActivity.class);

                break;
            case R.id.tv_sign:
                // Already signed: only a toast; otherwise the sign request is sent.
                if (getApp().getMy().getSign().equals("1")) {
                    Util.toast(getString(R.string.error_sign_finished));
                } else {
                    submitSignReq();
                }
                break;
            case R.id.ly_information:
                startNewActivity(InformationActivity.class);
                break;
            case R.id.ly_study_space:// 学习空间
                openStudySpaceDialog();
                break;
            case R.id.ly_mixin_activity:
                startNewActivity(MixinActivity.class);
                break;
            case R.id.ly_insurance:
                String url = "http://www.insurance.example/insurance/detail" + "?" +
                        "id=100433&chn=CHANNEL_ID";
                // Opens a fixed insurance detail page in the in-app web view with a localized
                // title.
                startWebViewActivity(getString(R.string.discovery_insurance), url);
                break;
            default:
                break;
        }
    }

    private void startNewActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    // 学习空间对话框
    private void openStudySpaceDialog() {
        // showMenuDialog is created in initDialog during initView, so it exists before any tap can
        // reach here.
        showMenuDialog.showMenuDialog();
    }

    private void initDialog() {
        showMenuDialog = new ShowMenuDialog(this);
        showMenuDialog.setScreenHeight(Util.getScreenHeight(this), Util.getScreenWidth(this));
        showMenuDialog.setListenerCallback(new ShowMenuDialog.ShowMenuDialogListenerCallback() {
            @Override
            public void selectMenuCallback(int type) {
                LogUtil.i("type=" + type);
                // Menu types 2 to 9 open LearningGeniusActivity with different searchType keys, 10
                // and 11 open fixed web pages, 1 and 12 open their own screens; any other type
                // does nothing.
                switch (type) {
                    case 1:
                        startNewActivityDialog(DailyEnglishActivity.class, "");
                        break;
                    case 2:
                        startNewActivityDialog(LearningGeniusActivity.class,
                                "home_interesting_mathematics");
                        break;
                    case 3:
                        startNewActivityDialog(LearningGeniusActivity.class,
                                "home_guo_xue");
                        break;// 国学
                    case 4:
                        startNewActivityDialog(LearningGeniusActivity.class,
                                "home_english_8000");
                        break;
                    case 5:
                        startNewActivityDialog(LearningGeniusActivity.class,
                                "home_interesting_encyclopedia");
                        break;
                    case 6:
                        startNewActivityDialog(LearningGeniusActivity.class,
                                "home_chinese_english");
                        break;
                    case 7:
                        startNewActivityDialog(LearningGeniusActivity.class,
                                "home_study");
                        break;
                    case 8:
                        startNewActivityDialog(LearningGeniusActivity.class,
                                "home_world_famous");
                        break;
                    case 9:
                        startNewActivityDialog(LearningGeniusActivity.class,
                                "home_english_songs");
                        break;
                    case 10:
                        startWebViewActivity(getString(R.string.home_chinese_dictionary),
                                "http://www.service.example/dictionary.jsp");
                        break;
                    case 11:
                        startWebViewActivity(getString(R.string.home_composition_database),
                                "http://www.service.example/composition.jsp");
                        break;
                    case 12:
                        startNewActivityDialog(CorrectedBookActivity.class, "");
                        break;
                }
            }
        });
    }

    private void startNewActivityDialog(Class<?> cls, String searchType) {
        Intent mIntent = new Intent(NewDiscoveryActivity2.this, cls);
        // The searchType extra is always put, empty for screens that don't use a key.
        mIntent.putExtra("searchType", searchType);
        startActivity(mIntent);
        overridePendingTransition(R.anim.enter_righttoleft,
                R.anim.exit_righttoleft);
    }

    /*
     * 双击回退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key counts, so a long press can't exit by repeating.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
         /* 与上次点击返回键时刻作差 */
            long currentTime = System.currentTimeMillis();
            // For example, a first press at 10000 ms shows the toast and stores 10000; a second at
            // 11500 ms gives 1500 ≤ 2000 and exits, while one at 12500 ms would only show the
            // toast again.
            if ((currentTime - mExitTime) > 2000) {
              /* 大于2000ms则认为误操作，重置退出时刻 */
                Util.toast(getString(R.string.pro_then_once_exit_system));
                mExitTime = currentTime;
                return true;
            } else {
              /* 否则退出程序 */
                MobclickAgent.onProfileSignOff();
                // After finish the method still falls through to super.onKeyDown with the back
                // key.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private class BannerOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The index stored as the view's tag in initViewpageImageview.
            int index = (Integer) view.getTag();
            // Checks the index against the current list size before reading a banner.
            if (bannerList.size() > index) {
                String weburl = bannerList.get(index).getOutsideurl();
                startWebViewActivity(getString(R.string.details), weburl);
            }
        }
    }

    // banner轮动监听
    private class MyRollingPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Last selected pager position, used to clear the previous dot; it starts at 0, so the
         * first selection clears dot 0 % count.
         */
        private int oldRollingPosition = 0;

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // dots is filled before the adapter is attached in setViewpageDataToView, so it exists
            // when pages are selected.
            if (dots.length != 0) {
                LogUtil.i("position=" + position);
                currentItem = position;
                // Positions are mapped to dots by modulo; with 3 dots, moving from 300 to 301
                // turns dot 0 off and dot 1 on.
                dots[oldRollingPosition % dots.length]
                        .setBackgroundResource(R.drawable.dot_normal);
                dots[position % dots.length]
                        .setBackgroundResource(R.drawable.dot_focused);
                oldRollingPosition = position;
            }
        }

        // Called when the scroll state changes
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Switches on the result code, not the request code; result 2 carries the edited item and
        // its list position, with position defaulting to 0.
        switch (resultCode) {
            case 2:
                if (data != null) {
                    list.set(data.getIntExtra("position", 0),
                            (InformationDetailBean) data
                                    .getParcelableExtra("bean"));
                    ((InformationAdapter) commonAdapter)
                            .bindData(list);
                    commonAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    protected void submitSignReq() {

        JsonRequest jsonRequest = getSignInfo();
        JSONObject request = jsonRequest.getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.service.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                try {
                    // Code "0" marks the user signed, updates the button and toasts; "1034" only
                    // toasts the already-signed message; any other code does nothing.
                    if (response.get("code").equals("0")) {
                        getApp().getMy().setSign("1");
                        tv_sign.setText(getString(R.string.txt_sign_finished));
                        Util.toast(getString(R.string.error_sign_success));
                        // The points dialog only appears when the returned integralnum is not "0",
                        // shown with a leading plus, for example "+5".
                        if (!response.getString("integralnum").equals("0")) {
                            showIntegralDialog(NewDiscoveryActivity2.this, "+" + response.getString("integralnum"));
                        }
                    } else if (response.get("code").equals("1034")) {
                        Util.toast(getString(R.string.error_sign_finished));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast(getResources().getString(R.string.exception_network));
            }
        });
    }

    private JsonRequest getSignInfo() {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "80");
        jsonRequest.put("action", "1");
        jsonRequest.put("cid", LemiApp.getInstance().getCid());
        jsonRequest.put("name", getApp().getMy().getUserName());
        // Same tid fallback as getParams_2: "0" when there is no current child or it has no tid.
        jsonRequest.put("tid", getApp().getCurChild() != null && getApp().getCurChild().getTid() != null ? getApp().getCurChild().getTid() : "0");
        jsonRequest.put("oper", "1");
        return jsonRequest;
    }
}

/*
 * Builds a discovery screen with an auto-rotating image banner above a row of tiles that open
 * other screens or a menu dialog. onCreate wires the views, then posts one banner request; its
 * JSON reply is parsed into bannerList and handed to the main thread through myhandler. That
 * handler builds one ImageView and one dot per banner, then keeps rescheduling itself every four
 * seconds to advance the pager. The page listener and the timer share currentItem, and lifecycle
 * flags decide whether a tick moves the page or stops the loop.
 */
package com.norneren.client.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.leme.jf.client.ui.CorrectedBookActivity;
import cc.leme.jf.client.ui.FindLocalActivityGroupActivity;
import cc.leme.jf.client.ui.ShopActivity;
import cc.leme.jf.client.ui.WebViewActivity;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.adapter.MyViewPageAdapter;
import com.norneren.client.custom.dialog.ShowMenuDialog;
import com.norneren.client.home.bean.BannerBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.DailyEnglishActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MixinActivity;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 发现页面
 */
public class NewDiscoveryActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "NewDiscoveryActivity";

	/**
	 * 图片轮播
	 */
	private ViewPager mViewPager;
	/**
	 * One ImageView per banner, in the same order as bannerList, so a view's tag is also its
	 * banner index.
	 */
	private ArrayList<ImageView> imageViews;

	/**
	 * 变化的点
	 */
	// 导航小圆点的父节点
	private LinearLayout dotGroup;
	// 导航小圆点
	private View[] dots;
	/**
	 * Container of the pager and dots; initView sizes it to a quarter of the screen height.
	 */
	private FrameLayout frame_layout_viewpage;

	/**
	 * VIewPage切换后更新点背景
	 */
	private MyRollingPageChangeListener myRollingPageChangeListener;

	private MyViewPageAdapter myViewPageAdapter;

	/**
	 * VIewPage点击
	 */
	private BannerOnClickListener bannerOnClickListener;

	//数据装载
	private DisplayImageOptions loadImageOptions;
	private RelativeLayout study_space_rela;
	private RelativeLayout interest_rela;
	private RelativeLayout local_activity_rela;
	private RelativeLayout teaching_mall_rela;
	private RelativeLayout people_nearby_rela;
	//保险模块
	private RelativeLayout rl_discovery_insurance;

	//轮播
	private List<BannerBean> bannerList;
	/**
	 * Outside links collected in step with imageViews; banner clicks read bannerList instead.
	 */
	private ArrayList<String> mUrlsList;

	/**
	 * One-shot guard so a reply is parsed into bannerList at most once per activity.
	 */
	private boolean initBannerStatus = false;
	/**
	 * One-shot guard so the banner views and the rotation timer are built at most once.
	 */
	private boolean showBannerStatus = false;
	/**
	 * When false, timer ticks still reschedule but leave the page where it is.
	 */
	private boolean onResumeStatus = true;//是否前台
	/**
	 * Set in onDestroy; the next timer tick sees it and drops all pending messages instead of
	 * rescheduling.
	 */
	private boolean destoryStatsu = false;//activity是否销毁

	//页数
	private int page = 1;
	/**
	 * Menu of study screens opened by the study space tile; its selections arrive in the callback
	 * set in initDialog.
	 */
	private ShowMenuDialog showMenuDialog;
	/**
	 * Time of the last back press that was only warned about, used for the two-second exit window.
	 */
	private long mExitTime = 0;

	// 更新ui
	private static final int LOAD_DATA_SUCCESS = 0x1001;

	//Viewpage定时处理事件
	private static final int SWITCH_VIEW_PAGE_BANNER = 0x1007;
	/**
	 * Milliseconds between automatic banner moves.
	 */
	private static final int VIEW_PAGE_BANNER_DELAY = 4000;

	/**
	 * Runs on the looper of the thread that builds the activity, so the network callback's data
	 * and the timer ticks both reach the views there.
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
				default:
					break;
			}
		}
	};
	/**
	 * Next pager position for the timer; onPageSelected overwrites it with the shown page, so
	 * manual swipes carry on from where the user left off.
	 */
	private int currentItem = 0;

	/**
	 * If the reply held no banners, bannerList stays null and nothing is shown, yet the guard is
	 * still set, so no later message can build the banner.
	 */
	private void loadDataSuccess() {
			if(!showBannerStatus){
				showBannerStatus = true;
				loadImageOptions = Util.getListviewDisplayImageOptions();
				setViewpageDataToView();
			}
	}

	/**
	 * Starting at size*100 leaves room to swipe backward; with 3 banners the pager opens at 300,
	 * and 300 % 3 = 0 matches the first dot being focused.
	 */
	private void setViewpageDataToView() {
		LogUtil.i("bannerList="+(bannerList == null ? 0 : bannerList.size()));
		if(bannerList != null && bannerList.size() > 0){
			imageViews = new ArrayList<ImageView>();
			//轮播图片对应的外链地址
			mUrlsList = new ArrayList<String>();
			initViewpageImageview();
			initDotsView();
			myViewPageAdapter = new MyViewPageAdapter(imageViews);
			mViewPager.setAdapter(myViewPageAdapter);
			mViewPager.setCurrentItem(imageViews.size() * 100);
			//发送延时handler
			myhandler.sendEmptyMessageDelayed(SWITCH_VIEW_PAGE_BANNER,VIEW_PAGE_BANNER_DELAY);
		}
	}

	/**
	 * Each view shows a placeholder until the image loader fills it from the banner's photo URL
	 * using loadImageOptions, which must be set before this runs.
	 */
	private void initViewpageImageview() {
		//实例化装载核心
		ImageLoader imageLoader = ImageLoader.getInstance();
		for (int i = 0; i < bannerList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(bannerOnClickListener);
			imageView.setImageResource(R.drawable.img_loading_bg);
			// The index tag is what BannerOnClickListener uses to find the clicked banner.
			imageView.setTag(i);
			BannerBean bannerBean = bannerList.get(i);
			imageLoader.displayImage(bannerBean.getPhotourl(),imageView,loadImageOptions);
			imageViews.add(imageView);
			mUrlsList.add(bannerBean.getOutsideurl());
		}
	}

	/**
	 * Dots are 10 by 10 pixels with a 5 pixel right gap; only dot 0 starts focused, matching the
	 * first page shown.
	 */
	private void initDotsView() {
		dots = new View[imageViews.size()];
		for (int i = 0; i < imageViews.size(); i++) {
			View dot = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);

			lp.setMargins(0, 0, 5, 0);
			dot.setLayoutParams(lp);

			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			dots[i] = dot;
			dotGroup.addView(dot);
		}
	}

	/**
	 * Every tick reschedules itself unless the activity is destroyed, so the loop keeps running
	 * while paused and only skips moving the page.
	 */
	private void switchViewpageBanner(){
		if(destoryStatsu){
			if(myhandler != null){
				myhandler.removeCallbacksAndMessages(null);
			}
		}else{
			if(onResumeStatus){
				// Stops currentItem from running past the int range by jumping back to size*100, a
				// position whose remainder is again 0, so the dot mapping still holds.
				if (currentItem >= Integer.MAX_VALUE-2){
					currentItem = imageViews.size() * 100;
				}
				mViewPager.setCurrentItem(currentItem);
				currentItem++;
			}
			//发送延时handler
			myhandler.sendEmptyMessageDelayed(SWITCH_VIEW_PAGE_BANNER,VIEW_PAGE_BANNER_DELAY);
		}
	}

	/**
	 * Order matters: views must be found before listeners are set on them, and the dialog must
	 * exist before a tile can open it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局
		setContentView(R.layout.activity_new_discovery);
		//初始化View
		initView();
		//设置监听事件
		setListenerToView();
		//初始化Dialog
		initDialog();
		//请求Banner数据
		refreshBannerData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the activity gone so a tick already dequeued stops the loop instead of touching
		// views.
		destoryStatsu = true;
		if(myhandler != null){
			myhandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press only warns and consumes the event; a second within 2000 ms signs
		// out of analytics, finishes and also passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - mExitTime) > 2000) {
				Util.toast(getString(R.string.pro_then_once_exit_system));
				mExitTime = currentTime;
				return true;
			} else {
				MobclickAgent.onProfileSignOff();
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.interest_rela://互动交流
				Intent mixinIntent = new Intent(this, MixinActivity.class);
				startActivity(mixinIntent);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
			case R.id.study_space_rela://学习空间
				openStudySpaceDialog();
				break;
			case R.id.local_activity_rela://本地活动
				startNewActivity(FindLocalActivityGroupActivity.class);
				break;
			case R.id.teaching_mall_rela://教辅商城
				startNewActivity(ShopActivity.class);
				break;
			//保险模块
			case R.id.rl_discovery_insurance:
				// Fixed external page opened in the in-app web view under the insurance title.
				String url = "http://www.xiaoyusan.com/insurance/detail?id=100433&chn=CHANNEL_ID";
				startWebViewActivity(getString(R.string.discovery_insurance),url);
				break;
			case R.id.people_nearby_rela://周边的人
				startNewActivity(NearbyActivity.class);
				break;
			default:break;
		}
	}

	private void initView() {
		study_space_rela = (RelativeLayout) findViewById(R.id.study_space_rela);
		interest_rela = (RelativeLayout) findViewById(R.id.interest_rela);
		local_activity_rela = (RelativeLayout) findViewById(R.id.local_activity_rela);
		teaching_mall_rela = (RelativeLayout) findViewById(R.id.teaching_mall_rela);
		people_nearby_rela = (RelativeLayout) findViewById(R.id.people_nearby_rela);
		rl_discovery_insurance = (RelativeLayout)findViewById(R.id.rl_discovery_insurance);

		mViewPager = (ViewPager) findViewById(R.id.jazzy_pager);
		dotGroup = (LinearLayout) findViewById(R.id.dotGroup);
		frame_layout_viewpage = (FrameLayout) findViewById(R.id.frame_layout_viewpage);

		myRollingPageChangeListener = new MyRollingPageChangeListener();
		bannerOnClickListener = new BannerOnClickListener();
		mViewPager.setOnPageChangeListener(myRollingPageChangeListener);

		// Edits the existing layout params in place, so the frame's parent must be a LinearLayout
		// or this cast fails.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) frame_layout_viewpage.getLayoutParams();
		lp.height = Util.getScreenHeight(this)/4;
	}

	private void setListenerToView() {
		study_space_rela.setOnClickListener(this);
		interest_rela.setOnClickListener(this);
		local_activity_rela.setOnClickListener(this);
		teaching_mall_rela.setOnClickListener(this);
		people_nearby_rela.setOnClickListener(this);
		rl_discovery_insurance.setOnClickListener(this);
	}

	private void initDialog() {
		showMenuDialog = new ShowMenuDialog(this);
		showMenuDialog.setScreenHeight(Util.getScreenHeight(this),Util.getScreenWidth(this));
		// Types 2 to 9 all open LearningGeniusActivity and differ only in the searchType extra; 10
		// and 11 open web pages; any other type is ignored.
		showMenuDialog.setListenerCallback(new ShowMenuDialog.ShowMenuDialogListenerCallback() {
			@Override
			public void selectMenuCallback(int type) {
				LogUtil.i("type="+type);
				switch (type){
					case 1://每日一句
						startNewActivityDialog(DailyEnglishActivity.class,"");
						break;
					case 2://趣味算学
						startNewActivityDialog(LearningGeniusActivity.class,"home_interesting_mathematics");
						break;
					case 3://国学经典
						startNewActivityDialog(LearningGeniusActivity.class,"home_guo_xue");
						break;
					case 4://英语出境
						startNewActivityDialog(LearningGeniusActivity.class,"home_english_8000");
						break;
					case 5://百科趣味
						startNewActivityDialog(LearningGeniusActivity.class,"home_interesting_encyclopedia");
						break;
					case 6://中华英语
						startNewActivityDialog(LearningGeniusActivity.class,"home_chinese_english");
						break;
					case 7://学林拾叶
						startNewActivityDialog(LearningGeniusActivity.class,"home_study");
						break;
					case 8://世界名著
						startNewActivityDialog(LearningGeniusActivity.class,"home_world_famous");
						break;
					case 9://精选英语歌
						startNewActivityDialog(LearningGeniusActivity.class,"home_english_songs");
						break;
					case 10://中文字典
						startWebViewActivity(getString(R.string.home_chinese_dictionary),"http://www.host.example/dictionary.jsp");

						break;
					case 11://作文库
						startWebViewActivity(getString(R.string.home_composition_database),"http://www.host.example/composition.jsp");
						break;
					case 12://校正本
						startNewActivityDialog(CorrectedBookActivity.class,"");
						break;
				}
			}

		});
	}

	/**
	 * The searchType extra is always added, even as an empty string for screens that take no type.
	 */
	private void startNewActivityDialog(Class<?> newActivity,String searchType) {
		Intent intent = new Intent(this, newActivity);
		intent.putExtra("searchType",searchType);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	/**
	 * Callers pass the title text and the URL under the extras that WebViewActivity is started
	 * with.
	 */
	private void startWebViewActivity(String title, String outsideurl) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("outsideurl", outsideurl);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	private void openStudySpaceDialog() {
		showMenuDialog.showMenuDialog();
	}

	private void startNewActivity(Class<?> newActivity) {
		Intent intent = new Intent(this, newActivity);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	/***
	 * 刷新Banner数据
	 */
	private void refreshBannerData(){
		// The request always asks for page 1, since page is never changed here.
		JSONObject object = getLoadRefreshRequest().getJsonObject();
		LogUtil.i(object.toString());
		MyRequest.requestPost("http://www.host.example/jsonclient", object, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.i(result.toString());
				parserRefreshJson(result);
			}

			@Override
			public void onMyError(VolleyError error) {
				// A failed request only shows a toast; no retry happens, so the banner stays empty
				// until the activity is recreated.
				Util.toast(getString(R.string.drop_refresh_failed));
			}
		});
	}

	/**
	 * Sends the fixed cmd and action codes together with the client id, the current user's id from
	 * the application object and the page number, all as strings.
	 */
	private JsonRequest getLoadRefreshRequest() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "72");
		req.put("action", "2");
		req.put("cid", ((LemiApp) this.getApplication()).getCid());
		req.put("tid", ((LemiApp) this.getApplication()).getMy().getId());
		req.put("currpage", ""+page);
		return req;
	}

	/**
	 * If photourlfind is missing, the exception skips the success message, but the parse guard is
	 * already set, so a later reply would not be parsed either.
	 */
	private void parserRefreshJson(JSONObject result) {
		try {
			if(!initBannerStatus){
				initBannerStatus = true;
				parserPhotourlfindJson(result.getJSONArray("photourlfind"));
			}
			myhandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty array leaves bannerList null; a banner without outsideurl keeps a null link that
	 * its click will pass on.
	 */
	private void parserPhotourlfindJson(JSONArray photourlfind) throws JSONException {
		if(photourlfind.length() > 0){
			bannerList = new ArrayList<BannerBean>();
			for (int i = 0; i < photourlfind.length(); i++) {
				JSONObject jsonObject = photourlfind.getJSONObject(i);
				BannerBean bannerBean = new BannerBean();
				bannerBean.setPhotourl(jsonObject.getString("photourl"));
				if(jsonObject.has("outsideurl")){
					bannerBean.setOutsideurl(jsonObject.getString("outsideurl"));
				}
				bannerList.add(bannerBean);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets timer ticks move the pager again after a pause.
		onResumeStatus = true;
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+"NewDiscoveryActivity");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion+"NewDiscoveryActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.i("onPause执行了");
		//挂起状态关闭Banner轮播
		onResumeStatus = false;
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+"NewDiscoveryActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Maps the pager's large position onto a dot by remainder: with 4 dots, position 401 focuses
	 * dot 1 and clears the dot of the previously shown position.
	 */
	private class MyRollingPageChangeListener implements ViewPager.OnPageChangeListener{
		private int oldRollingPosition = 0;

		@Override
		public void onPageScrolled(int position, float v, int i1) {

		}

		@Override
		public void onPageSelected(int position) {
			//判断长度
			if(dots.length != 0){
				LogUtil.i("position="+position);
				// Keeps the timer in step with swipes and with its own page moves.
				currentItem = position;
				dots[oldRollingPosition % dots.length].setBackgroundResource(R.drawable.dot_normal);
				dots[position % dots.length].setBackgroundResource(R.drawable.dot_focused);
				oldRollingPosition = position;
			}
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	}

	/**
	 * 创建一个Banner点击监听
	 */
	private class BannerOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The tag holds the banner index set when the view was built; the size check guards
			// against an index beyond the list.
			int index = (int) view.getTag();
			if(bannerList.size() > index){
				String weburl = bannerList.get(index).getOutsideurl();
				startWebViewActivity(getString(R.string.details),weburl);
			}
		}
	}

}

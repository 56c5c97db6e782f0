/*
 * Shows one home-page learning category chosen by the caller: a header with an icon, a title and
 * an introduction, then a pull-to-refresh list of entries loaded from the server. onCreate wires
 * the views, reads the category tag from the intent, and maps the tag to texts, an icon and a
 * numeric type id. It then posts the first request. The JSON reply is parsed into beans and passed
 * through myhandler, which refills the shared data list that the adapter reads. The loadFinish
 * flag is shared by the first load, pull-down refresh and the completion paths so that only one
 * request runs at a time. Tapping an entry opens a detail or video screen according to the entry's
 * type.
 */
package com.norneren.client.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.home.adapter.LearningGeniusAdapter;
import com.norneren.client.home.bean.LearningGeniusBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 千奇百怪的知识宝库搜索详情页面
 */
public class LearningGeniusActivity extends Activity implements View.OnClickListener {

	/**
	 * Used as the Volley request tag and, prefixed with the analytics version key, as the page and
	 * event name in onResume and onPause.
	 */
	private static final String TAG = "LearningGeniusActivity";
	
	/**
	 * 图标小时上网络菊花转圈效果图标
	 */
	private ProgressBar pb_refresh;

	/**
	 * 首页学习高手下面三个子模块，底下的listview头部显示图片
	 */
	private ImageView show_head_imageview;

	/**
	 * 首页学习高手下面三个子模块，底下的listview头部显示的TextView
	 */
	private TextView show_header_tv;

	/**
	 * 首页学习高手下面三个子模块，底下的listview头部显示图片放到下面的Relativelayout里面
	 */
	private RelativeLayout show_header_rela;

	/**
	 * 首页学习高手下面listview的头部view
	 */
	private View headerView;

	/**
	 * 标题：首页（学习空间、有趣的百科、国学知识）
	 */
	private TextView tv_title;

	/**
	 * 返回键
	 */
	private ImageView back;

	/**
	 * 跳转标记，判断是从首页哪个九宫格发送过来请求展示数据的
	 */
	private String searchType = HOME_STUDY;

	/**
	 * 查询类型，默认值为1，判断首页九宫格如果查询学习空间传值为1，有趣的百科传值2，国学知识传值3
	 */
	private String searchTypeId = "1";

	/**
	 * 国学知识，加载本页图标id
	 */
	private int currentResourceId = 0;

	/**
	 * listview的刷新
	 */
	private PullToRefreshListView learning_genius_listview;

	/**
	 * 前一页面跳转过来的tag值，用来判断是从首页哪个九宫跳转过来的
	 */
	public static final String HOME_STUDY = "home_study";
	/**
	 * initDataToView maps each tag below to a typeid sent to the server: 2, 3, 4, 6, 5, 7 and 9 in
	 * declaration order, while HOME_STUDY sends 1.
	 */
	public static final String HOME_INTERESTING_ENCYCLOPEDIA = "home_interesting_encyclopedia";
	public static final String HOME_GUO_XUE = "home_guo_xue";
	public static final String HOME_WORLD_FAMOUS = "home_world_famous";
	public static final String HOME_ENGLISH_SONGS = "home_english_songs";
	public static final String HOME_CHINESE_ENGLISH = "home_chinese_english";
	public static final String HOME_INTERRESTING_MATHEMATICS = "home_interesting_mathematics";
	public static final String HOME_ENGLISH_8000 = "home_english_8000";

	/**
	 * listview刷选时候的适配器
	 */
	private LearningGeniusAdapter adapter;

	/**
	 * Message codes for myhandler. The success message carries the parsed list in obj, and the
	 * other two only end the pull animation.
	 */
	private static final int LOAD_STUDY_SPACE_DATA_SUCCESS = 0x1001;
	private static final int LOAD_MORE_DATA_SUCCESS = 0x1002;
	private static final int STOP_LOAD_ANIMATION = 0x1003;
	/**
	 * 是否可以发送加载请求
	 */
	private boolean loadFinish = true;

	/**
	 * 对应listview的二级listview里面的数据
	 */
	private List<LearningGeniusBean> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_learning_genius);
		// The views must exist before initDataToView writes into them, and getIntentData must run
		// before it because searchType picks the branch there.
		initView();
		initViewListener();
		getIntentData();
		initDataToView();

		// 同一时间只发送一次加载更多数据的请求
		loadFinish = false;
		// The request is built from searchTypeId, so it has to follow initDataToView. loadFinish
		// is cleared first so that a pull-down during this load is refused.
		getLearningRequestData();
	}

	/**
	 * Runs on the main thread via myhandler. Clearing and refilling the same list object keeps the
	 * adapter's reference valid, so notifyDataSetChanged is enough. An empty body leaves an empty
	 * list under the header.
	 */
	private void loadStudyDataSuccessByhandler(
			List<LearningGeniusBean> set_techClassData) {

		learning_genius_listview.onRefreshComplete();
		data.clear();
		data.addAll(set_techClassData);
		adapter.notifyDataSetChanged();
		/** 数据加载请求完成，允许继续加载更多数据 */
		loadFinish = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myhandler != null) {
			// Dropping queued messages stops a parse result that arrives after destruction from
			// touching the list and the adapter.
			myhandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			// 点击返回
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			break;
		default:
			break;
		}

	}

	/**
	 * 获取跳转过来携带的tag标记值
	 */
	private void getIntentData() {

		// getStringExtra returns null when the extra is absent, which replaces the HOME_STUDY
		// default. In that case no branch in initDataToView matches and its defaults apply.
		searchType = getIntent().getStringExtra("searchType");
	}

	/**
	 * 修改显示界面的文本、图片等数据
	 */
	private void initDataToView() {

		// Defaults kept when searchType matches no tag: the study title, the guoxue introduction,
		// icon id 0, and searchTypeId left at "1".
		String title = getResources().getString(R.string.home_study_text);
		String showIntroduces = getString(R.string.home_guoxue_detail);

		/**
		 * 学习空间
		 */
		if (HOME_STUDY.equals(searchType)) {

			title = getResources().getString(R.string.home_study_text);
			currentResourceId = R.drawable.studyspace_study_text_icon;
			show_head_imageview.setImageResource(currentResourceId);
			showIntroduces = getString(R.string.home_study_detail);
			searchTypeId = "1";
		}
		/**
		 * 有趣的百科，传值searchTypeId--"2"
		 */
		else if (HOME_INTERESTING_ENCYCLOPEDIA.equals(searchType)) {
			searchTypeId = "2";

			currentResourceId = R.drawable.studyspace_interesting_encyclopedia_icon;
			title = getResources()
					.getString(R.string.home_interesting_encyclopedia);
			showIntroduces = getString(R.string.home_interesting_encyclopedia_detail);
		}
		/**
		 * 国学知识，传值searchTypeId--"3"
		 */
		else if (HOME_GUO_XUE.equals(searchType)) {
			showIntroduces = getString(R.string.home_guoxue_detail);
			title = getResources().getString(R.string.home_guo_xue_text);
			currentResourceId = R.drawable.studyspace_guo_xue_text_icon;
			searchTypeId = "3";
		}

		else if (HOME_WORLD_FAMOUS.equals(searchType)) {
			showIntroduces = getString(R.string.home_world_famous_detail);
			title = getResources().getString(R.string.home_world_famous);
			currentResourceId = R.drawable.studyspace_world_famous_icon;
			searchTypeId = "4";
		}

		else if (HOME_ENGLISH_SONGS.equals(searchType)) {
			showIntroduces = getString(R.string.home_english_songs_detail);
			title = getResources().getString(R.string.home_english_songs);
			currentResourceId = R.drawable.studyspace_english_songs_icon;
			searchTypeId = "6";
		}

		else if (HOME_CHINESE_ENGLISH.equals(searchType)) {
			showIntroduces = getString(R.string.home_chinese_english_detail);
			title = getResources().getString(R.string.home_chinese_english_text);
			currentResourceId = R.drawable.studyspace_chinese_english_text_icon;
			searchTypeId = "5";
		}

		else if (HOME_INTERRESTING_MATHEMATICS.equals(searchType)) {
			showIntroduces = getString(R.string.home_interresting_mathematics_detail);
			currentResourceId = R.drawable.studyspace_interesting_mathematics_icon;
			title = getResources()
					.getString(R.string.home_interesting_mathematics);
			searchTypeId = "7";
		}

		else if (HOME_ENGLISH_8000.equals(searchType)) {
			showIntroduces = getString(R.string.home_english_8000_detail);
			currentResourceId = R.drawable.studyspace_english_oral_language_icon;
			title = getResources().getString(R.string.home_english_8000);
			searchTypeId = "9";
		}

		/**
		 * 显示界面的TextView和ImageView
		 */
		show_head_imageview.setImageResource(currentResourceId);
		tv_title.setText(title);
		show_header_tv.setText(showIntroduces);

		/**
		 * 修改显示图片的layout高度
		 */
		int height = Util.getScreenHeight(this) / 4;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) show_header_rela
				.getLayoutParams();
		lp.height = height;

	}

	/**
	 * 初始化view
	 */
	private void initView() {

		back = (ImageView) findViewById(R.id.back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);
		// Inflated without a parent and attached to the list below, so its child views must be
		// looked up on headerView, not on the activity.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.home_learning_genius_header, null);
		show_header_rela = (RelativeLayout) headerView.findViewById(R.id.show_header_rela);
		show_head_imageview = (ImageView) headerView.findViewById(R.id.show_head_imageview);
		show_header_tv = (TextView) headerView.findViewById(R.id.show_header_tv);
		learning_genius_listview = (PullToRefreshListView) findViewById(R.id.learning_genius_listview);
		/** 将listview的头部添加进入 */
		learning_genius_listview.getRefreshableView().addHeaderView(headerView);

		// The opening date and time, abbreviated, shown as the last-updated label until a
		// pull-down replaces it.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		/** 设置刷新listview的时间 */
		learning_genius_listview.getLoadingLayoutProxy().setLastUpdatedLabel(
				label);

		// The adapter keeps this list object, and later loads mutate it rather than replacing it.
		data = new ArrayList<LearningGeniusBean>();
		adapter = new LearningGeniusAdapter(this, data,
				R.layout.home_listview_item_learning_genius);
		/** 给listview设置适配器 */
		learning_genius_listview.setAdapter(adapter);
	}

	/**
	 * 初始化view的监听事件
	 */
	private void initViewListener() {
		back.setOnClickListener(this);
		setListviewRefreshListener();
		setListviewOnclickListener();
	}

	/**
	 * listview上啦、下拉刷新
	 */
	private void setListviewRefreshListener() {

		/**
		 * 设置刷新的方式（上拉、下拉）
		 */
		learning_genius_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						/** 设置显示下拉刷新的时间 */
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						/** 下拉刷新发送请求 */
						if (loadFinish) {

							// Cleared before sending so that a second pull-down during the request
							// takes the else branch.
							loadFinish = false;
							getLearningRequestData();

						} else {
							// While a load is running, a pull only shows a notice. The message
							// ends the pull animation because no request will end it.
							Util.toast(getString(R.string.loading));
							myhandler.sendEmptyMessage(STOP_LOAD_ANIMATION);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up never loads more data: it shows the loading-complete notice and
						// ends the animation through the handler.
						Util.toast(getString(R.string.loading_complete));
						myhandler.sendEmptyMessage(LOAD_MORE_DATA_SUCCESS);
					}
				});

	}

	/**
	 * 为listview的子listview设置条目点击事件
	 */
	private void setListviewOnclickListener() {

		learning_genius_listview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						// Taps whose row id is -1, which ListView reports for header rows, are
						// ignored.
						if(id == -1){
							return;
						}
						LogUtil.i("下标position=" + position);
						/** 跳转到三级展示界面 */
						LearningGeniusBean learningGeniusBean = data.get(position-2);
						String type = learningGeniusBean.getType();
						Class<? extends Activity> cla = null;
						// Type "1" opens the three-level page and type "2" opens the video player.
						// The bean's id, name and url go along as extras.
						if("1".equals(type)) {
							cla = StudySpaceThreeLevelActivity.class;
						}else if("2".equals(type)) {
							cla = StudySpacePlayVideo.class;
						}
						
						Intent intent = new Intent(LearningGeniusActivity.this, cla);
						//传递主键id到第三个页面
						intent.putExtra("searchTypeId", learningGeniusBean.getId());
						//传递title到第三个界面
						intent.putExtra("title", learningGeniusBean.getTypename());
						//传递url到第三个界面
						intent.putExtra("typeUrl", learningGeniusBean.getUrl());
						//传递加载图片
						intent.putExtra("detailsUrl", currentResourceId);
						startActivity(intent);
						overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
					}
				});
	}

	/**
	 * 获取listview子数据
	 */
	private void getLearningRequestData() {

		// The typeid here is the category id chosen in initDataToView.
		JSONObject object = getRequestInfo(searchTypeId).getJsonObject();
		LogUtil.i(object.toString());

		// Posted with TAG as the request tag. On success the reply is parsed and delivered through
		// myhandler.
		MyRequest.requestPost("http://api.example/jsonclient", object, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject result) {

						LogUtil.i(result.toString());
						parserLearningRequestJson(result);

					}

					@Override
					public void onMyError(VolleyError error) {
						Util.toast(getString(R.string.fail_network));
						// 请求失败后允许再次下拉刷新
						learning_genius_listview.onRefreshComplete();
						loadFinish = true;
					}
				});
	}

	/**
	 * 获取请求的json数据
	 * 
	 * @return 请求参数
	 */
	private JsonRequest getRequestInfo(String typeid) {

		JsonRequest request = new JsonRequest();
		// cmd and action are fixed for this list. cid and tid come from the application object, so
		// it must be a LemiApp with a current user.
		request.put("cmd", "83");
		request.put("action", "1");
		request.put("cid", ((LemiApp) getApplication()).getCid());
		request.put("tid", ((LemiApp) getApplication()).getMy().getId());
		request.put("typeid", typeid);

		return request;
	}

	/**
	 * 解析json数据
	 * 
	 * @param result
	 */
	private void parserLearningRequestJson(JSONObject result) {
		try {
			// A missing "code" throws JSONException, which is caught below. Any value other than
			// "0" shows the network-failure toast and allows another pull-down refresh.
			String code = result.getString("code");
			/**
			 * 访问接口错误
			 */
			if (!"0".equals(code)) {
				Util.toast(getString(R.string.fail_network));
				learning_genius_listview.onRefreshComplete();
				loadFinish = true;
			} else {
				// Each element must carry id, type, typename and url. A missing key throws
				// JSONException, and the catch below ends parsing without sending any message.
				JSONArray body = result.getJSONArray("body");
				List<LearningGeniusBean> set_techClassData = new ArrayList<LearningGeniusBean>();
				for (int i = 0; i < body.length(); i++) {
					JSONObject jsonObject = body.getJSONObject(i);
					LearningGeniusBean ftcsBean = new LearningGeniusBean();
					
					//id
					ftcsBean.setId(jsonObject.getString("id"));
					//type："1"--进入三级页面；"2"--播放视频
					ftcsBean.setType(jsonObject.getString("type"));
					//名称
					ftcsBean.setTypename(jsonObject.getString("typename"));
					//URL
					ftcsBean.setUrl(jsonObject.getString("url"));
				
					set_techClassData.add(ftcsBean);
				}
				// The list travels in msg.obj and is unpacked by the LOAD_STUDY_SPACE_DATA_SUCCESS
				// case in myhandler.
				myhandler.sendMessage(myhandler.obtainMessage(
						LOAD_STUDY_SPACE_DATA_SUCCESS, set_techClassData));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * handler机制
	 */
	private Handler myhandler = new Handler() {

		// The handler is created with the activity, so it runs on the main looper.
		// LOAD_MORE_DATA_SUCCESS and STOP_LOAD_ANIMATION both just end the pull animation.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case LOAD_STUDY_SPACE_DATA_SUCCESS:
				@SuppressWarnings("unchecked")
				List<LearningGeniusBean> set_techClassData = (List<LearningGeniusBean>) msg.obj;
				loadStudyDataSuccessByhandler(set_techClassData);
				break;

			case LOAD_MORE_DATA_SUCCESS:
				learning_genius_listview.onRefreshComplete();
				break;
				
			case STOP_LOAD_ANIMATION:
				learning_genius_listview.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume are paired with the page end and pause in onPause. Each resume
		// also records an event under the same name.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
	    MobclickAgent.onResume(this); 
	    MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG); 
		MobclickAgent.onPause(this);
	}
	
}

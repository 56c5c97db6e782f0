/*
 * Builds a home-style screen with an auto-rotating image carousel and teaser slots for teachers, a
 * school, a daily-language item and two videos, each with its own tap target that opens a list or
 * detail screen. On create, the activity wires the views and redraws the last saved server reply
 * from local storage through loadData. It then calls fetchData, whose Volley response feeds
 * showData, and a pull-to-refresh repeats that request. Both parse paths turn JSON arrays into
 * lists of string maps held in fields; the init methods draw those lists and the click handlers
 * later copy them into intent extras. A static Handler drives the carousel, advancing the
 * ViewPager every three seconds and pausing while the user drags.
 */
package cc.leme.jf.client.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jf.component.FixedSpeedScroller;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.DailyEnglishActivity;
import com.norneren.client.ui.DailyEnglishDetailActivity;
import com.norneren.client.ui.FamousActivity;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MoviesActivity;
import com.norneren.client.ui.MoviesDetailActivity;
import com.norneren.client.ui.GoodParentsActivity;
import com.norneren.client.ui.TeacherCommonFragmentActivity;
import com.norneren.client.ui.TeacherDetailActivity;
import com.norneren.client.ui.WeChatCommonActivity;
import com.norneren.client.util.LemiContext;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultActivity  extends LemiActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Also the prefix of the local cache key; it is joined with the current cid, so each cid keeps
	 * its own saved reply.
	 */
	private String TAG = "ConsultActivity";

	private ViewPager mViewPager;// 滚动图片
	/**
	 * Built by initView from rows. The pager reuses these same views for every position and picks
	 * one by position modulo the list size.
	 */
	private ArrayList<ImageView> imageViews;// 滚动的图片视图 
	/**
	 * Parallel to imageViews: entry i holds the outsideurl of row i, or null when the row had
	 * none, in which case a tap on that image does nothing.
	 */
	private ArrayList<String> mUrlsList;
	private LinearLayout dotViewGroup;
	/**
	 * One indicator dot per carousel image, in the same order as imageViews; onPageSelected
	 * switches their backgrounds.
	 */
	private View[] dots;

	@ViewInject(R.id.ly_scrollview)
	private PullToRefreshScrollView mPullToRefreshScrollView;
	// 名师
	@ViewInject(R.id.iv_famous_icon)
	private ImageView mFamousTeacherIcon;
	@ViewInject(R.id.tv_famous_name)
	private TextView mFamousTeacherName;
	@ViewInject(R.id.iv_famous_icon2)
	private ImageView mFamousTeacherIcon2;
	@ViewInject(R.id.tv_famous_name2)
	private TextView mFamousTeacherName2;
	@ViewInject(R.id.iv_famous_icon3)
	private ImageView mFamousTeacherIcon3;
	@ViewInject(R.id.tv_famous_name3)
	private TextView mFamousTeacherName3;

	@ViewInject(R.id.tv_daily_cn_title)
	private TextView mDailyEnglishChineseTitle;
	@ViewInject(R.id.tv_daily_en_title)
	private TextView mDailyEnglishTitle;
	@ViewInject(R.id.tv_daily_en_time)
	private TextView mDailyEnglishTime;
	@ViewInject(R.id.iv_daily_en_icon)
	private ImageView mDailyEnglishIcon;

	// 名人
	@ViewInject(R.id.tv_more_famous)
	private TextView mMoreFamous;
	// 影视
	@ViewInject(R.id.tv_more_movies)
	private TextView mMoreMovies;
	@ViewInject(R.id.iv_movie_icon)
	private ImageView mMovieIcon;
	@ViewInject(R.id.iv_movie_icon2)
	private ImageView mMovieIcon2;
	@ViewInject(R.id.tv_movie_title)
	private TextView mMovieName;
	@ViewInject(R.id.tv_movie_title2)
	private TextView mMovieName2;
	// 每日外语
	@ViewInject(R.id.tv_more_english)
	private TextView mMoreEnglish;

	/**
	 * Carousel rows, each with a photourl and an optional outsideurl. Only showData sets this
	 * list; loadData never fills it.
	 */
	private List<HashMap<String, String>> rows;// 显示图片列表数据
	private List<HashMap<String, String>> mVideoRows;// 影视
	/**
	 * Teacher rows whose type value picks the slot: "1" fills the first teacher view and is what
	 * teacherClick sends, "2" is what expertClick sends.
	 */
	private List<HashMap<String, String>> mFamousRows;// 名师
	private List<HashMap<String, String>> mFamousSchoolRows;// 名校
	private List<HashMap<String, String>> mDailyEnglishRows;// 每日外语

	/**
	 * Runs the carousel timer on the main thread. It holds the activity through a WeakReference so
	 * queued delayed messages do not keep a finished activity reachable.
	 */
	private static class ImageHandler extends Handler {

		/**
		 * 请求更新显示的View。
		 */
		protected static final int MSG_UPDATE_IMAGE = 1;
		/**
		 * 请求暂停轮播。
		 */
		protected static final int MSG_KEEP_SILENT = 2;
		/**
		 * 请求恢复轮播。
		 */
		protected static final int MSG_BREAK_SILENT = 3;
		/**
		 * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使下一个视图滚动到用户手动滑动之前的位置。
		 */
		protected static final int MSG_PAGE_CHANGED = 4;

		// 轮播间隔时间
		protected static final long MSG_DELAY = 3000;

		/**
		 * Pager position the next tick starts from. Each update tick increments it, and
		 * MSG_PAGE_CHANGED overwrites it so the timer continues from the page the user swiped to.
		 */
		private int currentItem = 0;

		protected ImageHandler(WeakReference<ConsultActivity> wk) {
			weakReference = wk;
		}

		private WeakReference<ConsultActivity> weakReference;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Returns quietly once the activity has been collected, and the cleanup and
			// rescheduling below are skipped too.
			ConsultActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			// Every incoming message first cancels a pending update tick, so at most one tick is
			// queued after each message; MSG_KEEP_SILENT pauses the carousel purely through this
			// removal.
			if (activity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
				activity.handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// Example: after the user lands on page 1073741825, MSG_PAGE_CHANGED stores that
				// value, and the next tick moves the pager to 1073741826.
				currentItem++;
				activity.mViewPager.setCurrentItem(currentItem);
				// 准备下次播放
				activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_KEEP_SILENT:
				// 只要不发送消息就暂停了
				break;
			case MSG_BREAK_SILENT:
				// Resumes by scheduling a fresh tick three seconds out rather than advancing at
				// once.
				activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				// 记录当前的页号，避免播放的时候页面显示不正确。
				currentItem = msg.arg1;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created in the field initializer, so it already exists before onCreate runs and before
	 * initView posts the first tick.
	 */
	private ImageHandler handler = new ImageHandler(new WeakReference<ConsultActivity>(this));

	/**
	 * Set by the pull-to-refresh listener and never reset in this class; once it is true, showData
	 * keeps the existing carousel instead of rebuilding it.
	 */
	private boolean isFresh = false;
	/**
	 * Screen width in pixels. It is read in onCreate before initImageViewLayout uses it and stays
	 * 0 until then.
	 */
	private int screenWight = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_consult);
		ViewUtils.inject(this);
		// Must run before initImageViewLayout below, which divides this width into columns.
		screenWight = Util.getScreenWidth(this);

		initLocal();

		initIndicator();

		// Each pull stamps the last-updated label with the current date and time, marks the screen
		// as refreshed and issues a new request; fetchData's callbacks stop the spinner.
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Must be set before fetchData so that showData skips initView and does
						// not add a second set of views and dots.
						isFresh = true;
						fetchData();

					}
				});

		// Draws the cached reply first so the sections have content before the network answers; a
		// missing cache returns the empty default and is skipped.
		String json = loadLocalData(TAG + getApp().getCid(), "");
		if (json != null && json.length() > 0) {
			loadData(json);
		}
		initVDCode();
		// 初始化图片样式
		initImageViewLayout();
		// 点击教育家长
		more_study_parnets();
		// 点击最新活动
		findActivity();
		// 点击亲子教育
		findEducation();
		// 点击商品
		findProduct();
		// 点击空间
		lemeZone();
		// 点击成长资讯 
		setGrowupInfoEvent();
		// 点击每日外语 
		setDailyEnEvent();
		// 点击更多影视 
		setMoreMoviesEvent();
		// 点击更多大师
		setFamousEvent();

		// The network request goes out last, after every view has been wired, so its callback can
		// fill them.
		fetchData();
	}

	/** 初始化图片样式 */
	private void initImageViewLayout() {
		// The three-column teacher and school icons come out square; the two video icons use two
		// columns and a width-to-height ratio of 1.6.
		setImageViewWight(mFamousTeacherIcon, 3, 1.0f);
		setImageViewWight(mFamousTeacherIcon2, 3, 1.0f);
		setImageViewWight(mFamousTeacherIcon3, 3, 1.0f);
		setImageViewWight(mMovieIcon, 2, 1.6f);
		setImageViewWight(mMovieIcon2, 2, 1.6f);
	}

	/**
	 * Sets only the pull-from-start labels; the end loader is untouched because the second
	 * argument is false.
	 */
	public void initIndicator() {
		// 刷新样式
		ILoadingLayout startLabels = mPullToRefreshScrollView.getLoadingLayoutProxy(true, false);
		startLabels.setTextTypeface(Typeface.DEFAULT);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("释放立即刷新");
	}
	
	/** 点击更多大师 */
	private void setFamousEvent() {
		mMoreFamous.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(ConsultActivity.this, FamousActivity.class);
			}
		});
	}

	/** 点击更多影视 */
	private void setMoreMoviesEvent() {
		mMoreMovies.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(ConsultActivity.this, MoviesActivity.class);
			}
		});
	}

	/** 每日外语  */
	private void setDailyEnEvent() {
		mMoreEnglish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ConsultActivity.this, DailyEnglishActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * A tap copies a fixed plain-text value to the clipboard before starting WeChatCommonActivity,
	 * so the value is ready to paste on that screen.
	 */
	private void initVDCode() {
		ImageView iv_common_vd = (ImageView) findViewById(R.id.iv_common_vd);
		iv_common_vd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText("campusnews", "campusnews");
				cmb.setPrimaryClip(mClipData);
				startActivity(new Intent(ConsultActivity.this, WeChatCommonActivity.class));
			}
		});
	}

	/**
	 * Copies the same clipboard value as the tap in initVDCode, but shows the inflated layout in a
	 * dialog instead of opening a new screen.
	 */
	private void showVDCode() {
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		ClipData mClipData = ClipData.newPlainText("campusnews", "campusnews");
		cmb.setPrimaryClip(mClipData);

		View view = getLayoutInflater().inflate(R.layout.activity_commoncode, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("关注校讯公众号");
		builder.setView(view);
		builder.create().show();

	}

	/**
	 * Posts the query built by doQuery as JSON to a fixed endpoint through the app-wide Volley
	 * queue. Both callbacks call onRefreshComplete, so the pull spinner stops either way; errors
	 * are only logged and leave the shown data as it was.
	 */
	private void fetchData() {

		JSONObject jreq = doQuery().getJsonObject();

		LogUtil.d(TAG, jreq.toString());

		JsonObjectRequest req = new JsonObjectRequest("http://www.campusnews.example/jsonclient", jreq, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				mPullToRefreshScrollView.onRefreshComplete();

				LogUtil.d(TAG, response.toString());
				// Passes the reply on as a string, so showData can parse it and also store it
				// verbatim in the cache.
				showData(response.toString());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				mPullToRefreshScrollView.onRefreshComplete();

				LogUtil.d(TAG, error);
			}
		});

		getApp().addToRequestQueue(req);

	}

	/**
	 * Request body: fixed cmd and action values, plus the current cid and the signed-in user's id
	 * sent as tid.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "72");
		req.put("action", "1");
		req.put("cid", getApp().getCid());
		req.put("tid", getApp().getMy().getId());

		return req;
	}

	/**
	 * Parses all five sections of a server reply and draws nothing unless code is "0". A present,
	 * non-empty array is parsed and drawn; an absent or empty one yields an empty list and leaves
	 * the matching views as they were. Any JSON error, such as a missing code key, lands in the
	 * catch and stops the remaining sections.
	 */
	@Override
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			if ("0".equals(jo.getString("code"))) {
				JSONArray ja;
				if (jo.has("photourlfind") && jo.getJSONArray("photourlfind").length() >= 1) {
					ja = jo.getJSONArray("photourlfind");
					rows = parseRows(ja);
					// The carousel is built only on a load that is not a pull-to-refresh. After a
					// refresh, rows is replaced but the pager keeps its old views and URLs.
					if (!isFresh) {
						initView();
					}
				} else {
					rows = parseRows(null);
				}

				if (jo.has("famouser") && jo.getJSONArray("famouser").length() >= 1) {
					ja = jo.getJSONArray("famouser");
					mFamousRows = parseFamousRows(ja);
					initFamous();
				} else {
					mFamousRows = parseFamousRows(null);
				}

				if (jo.has("famouserschool") && jo.getJSONArray("famouserschool").length() >= 1) {
					ja = jo.getJSONArray("famouserschool");
					mFamousSchoolRows = parseFamousSchoolRows(ja);
					initFamousSchool();
				} else {
					mFamousSchoolRows = parseFamousSchoolRows(null);
				}

				// 解析每日外语数据
				if (jo.has("dailyenglish") && jo.getJSONArray("dailyenglish").length() >= 1) {
					ja = jo.getJSONArray("dailyenglish");
					mDailyEnglishRows = parseDailyEnglishRows(ja);
					initDailyEnglish();
				} else {
					mDailyEnglishRows = parseDailyEnglishRows(null);
				}

				if (jo.has("video") && jo.getJSONArray("video").length() >= 1) {
					ja = jo.getJSONArray("video");
					mVideoRows = parseVideoRows(ja);
					initVideo();
				} else {
					mVideoRows = parseVideoRows(null);
				}

				// The parse methods return a list even for null input, so after these branches all
				// five lists are non-null and the whole reply is cached.
				if (rows != null && mFamousRows != null && mFamousSchoolRows != null && mDailyEnglishRows != null && mVideoRows != null) {
					saveToData(TAG + getApp().getCid(), response);
				}
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}

	/**
	 * Redraws the cached reply at startup. Unlike showData, it skips the carousel and video
	 * sections, so those stay empty until the network reply arrives.
	 */
	protected void loadData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			if ("0".equals(jo.getString("code"))) {
				JSONArray ja;

				if (jo.has("famouser")
						&& jo.getJSONArray("famouser").length() >= 1) {
					ja = jo.getJSONArray("famouser");
					mFamousRows = parseFamousRows(ja);
					initFamous();
				} else {
					mFamousRows = parseFamousRows(null);
				}

				if (jo.has("famouserschool")
						&& jo.getJSONArray("famouserschool").length() >= 1) {
					ja = jo.getJSONArray("famouserschool");
					mFamousSchoolRows = parseFamousSchoolRows(ja);
					initFamousSchool();
				} else {
					mFamousSchoolRows = parseFamousSchoolRows(null);
				}

				
				// 解析每日外语数据
				if (jo.has("dailyenglish")
						&& jo.getJSONArray("dailyenglish").length() >= 1) {
					ja = jo.getJSONArray("dailyenglish");
					mDailyEnglishRows = parseDailyEnglishRows(ja);
					initDailyEnglish();
				} else {
					mDailyEnglishRows = parseDailyEnglishRows(null);
				}

				// When onCreate calls this before any network reply, rows is still null, so this
				// check fails and the cache is not rewritten with its own content.
				if (rows != null && mFamousRows != null
						&& mFamousSchoolRows != null && mDailyEnglishRows != null) {
					saveToData(TAG+getApp().getCid(), response);
				}
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}

	/** 每日外语数据 */
	private void initDailyEnglish() {
		// Called only after the array had at least one entry. It shows the first row's image and
		// both titles, with opertime formatted as year-month-day hour:minute.
		if (mDailyEnglishRows != null) {
			HashMap<String, String> hashMapEnglish = mDailyEnglishRows.get(0);
			LemiApp.getBitmapUtils().display(mDailyEnglishIcon,
					hashMapEnglish.get("photourl"), LemiApp.getConfig());

			mDailyEnglishTitle.setText(hashMapEnglish.get("title"));
			mDailyEnglishChineseTitle.setText(hashMapEnglish.get("titlecn"));
			mDailyEnglishTime.setText(Util.strToDate(0,
					hashMapEnglish.get("opertime"), "yyyy-MM-dd HH:mm"));
		}
	}

	/** 初始化名校数据 */
	private void initFamousSchool() {
		// Shows only the first school row, in the third of the square teacher-sized slots.
		if (mFamousSchoolRows != null) {
			HashMap<String, String> hashMapSchool = mFamousSchoolRows.get(0);
			LemiApp.getBitmapUtils().display(mFamousTeacherIcon3,
					hashMapSchool.get("photourl"), LemiApp.getConfig());

			mFamousTeacherName3.setText(hashMapSchool.get("title"));
		}
	}

	/**
	 * Sets a view's height from a share of the screen width: the width per column, minus 10 pixels
	 * for each of the columns+1 gaps, divided by ratio. Only the height is applied; the width
	 * stays MATCH_PARENT.
	 */
	private void setImageViewWight(ImageView imageView, int columns, float ratio) {
		// Example: a screen 1080 wide with 3 columns and ratio 1.0 gives 360 - 40 = 320 high; 2
		// columns with ratio 1.6 gives 540 - 30 = 510, then 318 after the int cast.
		int imageViewWight = ((screenWight / columns) - (columns + 1) * 10) ;
		int imageViewHight = (int) (imageViewWight / ratio);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageViewHight));
	}

	/** 初始化名人数据 */
	private void initFamous() {
		// Walks all teacher rows: type "1" goes to the first slot, any other type to the second,
		// and rows without a type are skipped. When several rows target one slot, the last one in
		// the array is what stays shown.
		if (mFamousRows != null) {
			for (HashMap<String, String> hashMapTeacher : mFamousRows) {
				if (hashMapTeacher.containsKey("type")) {
					if(hashMapTeacher.get("type").equals("1")){
						LemiApp.getBitmapUtils().display(mFamousTeacherIcon,
								hashMapTeacher.get("photourl"), LemiApp.getConfig());
						mFamousTeacherName.setText(hashMapTeacher.get("name"));
					}else{
						LemiApp.getBitmapUtils().display(mFamousTeacherIcon2,
								hashMapTeacher.get("photourl"), LemiApp.getConfig());
						mFamousTeacherName2.setText(hashMapTeacher.get("name"));
					}
				}
			}
		}
	}

	/**
	 * Each parser copies the named keys of every array element into a new map. An element that
	 * lacks a required key throws inside the loop, is logged and left out, so the result can be
	 * shorter than the array. A null array gives an empty list, never null.
	 */
	private List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null)
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("photourl", json.getString("photourl"));
					// outsideurl is optional; without it the map has no such key and the carousel
					// stores null for that image.
					if ( json.has("outsideurl")) {
						 hash.put("outsideurl", json.getString("outsideurl"));
					}
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("announce", ex);
				}
			}

		return listvalue;
	}
	
	private List<HashMap<String, String>> parseFamousRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null)
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("name", json.getString("name"));
					hash.put("introduction", json.getString("introduction"));
					hash.put("opertime", json.getString("opertime"));
					// photourl and type are optional here; initFamous and the teacher and expert
					// taps pass over rows without a type.
					if ( json.has("photourl")) {
						hash.put("photourl", json.getString("photourl"));
					}
					if ( json.has("type")) {
						hash.put("type", json.getString("type"));
					}
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "movies", ex);
				}
			}

		return listvalue;
	}
	
	private List<HashMap<String, String>> parseFamousSchoolRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null)
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("opertime", json.getString("opertime"));
					hash.put("content", json.getString("content"));
					hash.put("commenttotal", json.getString("commenttotal"));
					hash.put("praisetotal", json.getString("praisetotal"));
					hash.put("readtotal", json.getString("readtotal"));
					// Optional fields; when they are absent, schoolClick passes null for those
					// extras.
					if ( json.has("praiseusers")) {
						hash.put("praiseusers", json.getString("praiseusers"));
					}
					if ( json.has("shareurl")) {
						hash.put("shareurl", json.getString("shareurl"));
					}
					if ( json.has("photourl")) {
						hash.put("photourl", json.getString("photourl"));
					}
					
					hash.put("title", json.getString("title"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "movies", ex);
				}
			}

		return listvalue;
	}
	
	private List<HashMap<String, String>> parseVideoRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null)
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("typename", json.getString("typename"));
					hash.put("opertime", json.getString("opertime"));
					if ( json.has("photourl")) {
						hash.put("photourl", json.getString("photourl"));
					}
					hash.put("content", json.getString("content"));
					hash.put("videoname", json.getString("videoname"));
					hash.put("videourl", json.getString("videourl"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "homework", ex);
				}
			}

		return listvalue;
	}
	
	
	 
	private List<HashMap<String, String>> parseDailyEnglishRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null)
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("title", json.getString("title"));
					hash.put("titlecn", json.getString("titlecn"));
					hash.put("opertime", json.getString("opertime"));
					if ( json.has("photourl")) {
						hash.put("photourl", json.getString("photourl"));
					}
					hash.put("content", json.getString("content"));
					hash.put("contentcn", json.getString("contentcn"));
					hash.put("contentmix", json.getString("contentmix"));
					hash.put("time", json.getString("time"));
					hash.put("mp3url", json.getString("mp3url"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "homework", ex);
				}
			}

		return listvalue;
	}

	/**
	 * Fills the left video slot from row 0, and the right slot from row 1 only when a second row
	 * exists; with a single row, the right slot keeps its earlier content.
	 */
	private void initVideo() {

		if (mVideoRows != null) {

			HashMap<String, String> mMovie1 = mVideoRows.get(0);
			if (mMovie1 != null) {

				LemiApp.getBitmapUtils()
						.display(mMovieIcon, mMovie1.get("photourl"),
								LemiApp.getConfig());
				mMovieName.setText(mMovie1.get("videoname"));
			}

			HashMap<String, String> mMovie2 = mVideoRows.size() > 1 ? mVideoRows.get(1) : null;
			if (mMovie2 != null) {

				LemiApp.getBitmapUtils()
						.display(mMovieIcon2, mMovie2.get("photourl"),
								LemiApp.getConfig());
				mMovieName2.setText(mMovie2.get("videoname"));
			}
		}
	}

	/**
	 * Builds the carousel once. It makes one FIT_XY image per row, loaded with memory and disk
	 * caching and a placeholder shown during loading and on failure. It then adds one dot per
	 * image with the first one focused, and sets up the pager with a faster scroller, this
	 * activity as page listener, and an adapter that repeats the images over a huge range.
	 */
	private void initView() {
		LogUtil.d(TAG, "" + rows);
		imageViews = new ArrayList<ImageView>();
		mUrlsList = new ArrayList<String>();
		if (rows != null) {
			for (int i = 0; i < rows.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnLoading(R.drawable.bg_more_my)
						.showImageOnFail(R.drawable.bg_more_my).build();
				ImageLoader.getInstance().displayImage(rows.get(i).get("photourl"), imageView, options);
				imageViews.add(imageView);
				mUrlsList.add(rows.get(i).get("outsideurl"));
			}

			dotViewGroup = (LinearLayout) findViewById(R.id.dotGroup);
			dots = new View[imageViews.size()];

			for (int i = 0; i < imageViews.size(); i++) {
				View dot = new View(this);
				// Dots are 10 by 10 pixels with a 5-pixel right margin.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						10, 10);
				lp.setMargins(0, 0, 5, 0);
				dot.setLayoutParams(lp);
				if (i == 0) {
					dot.setBackgroundResource(R.drawable.dot_focused);
				} else {
					dot.setBackgroundResource(R.drawable.dot_normal);

				}
				dots[i] = dot;
				dotViewGroup.addView(dot);
			}

			mViewPager = (ViewPager) findViewById(R.id.jazzy_pager);

			// 设置图片滚动播放的速度
			try {
				// Swaps ViewPager's private mScroller field through reflection for a
				// FixedSpeedScroller, so each page change takes 500 ms with acceleration. If the
				// field cannot be found or set, the default scroller stays in place and the
				// carousel still turns.
				Field field = ViewPager.class.getDeclaredField("mScroller");
				field.setAccessible(true);
				FixedSpeedScroller scroller = new FixedSpeedScroller(
						mViewPager.getContext(),
						new AccelerateInterpolator());
				field.set(mViewPager, scroller);
				scroller.setmDuration(500);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mViewPager.setOnPageChangeListener(this);
			// Aims at the middle of the virtual range so the user can swipe either way.
			// Integer.MAX_VALUE / 2 is 1073741823, and with three images 1073741823 % 3 is 0, the
			// first image.
			mViewPager.setCurrentItem(Integer.MAX_VALUE / 2);
			// Starts the timer; from here on, ImageHandler reschedules itself after each tick.
			handler.sendEmptyMessageDelayed(
					ImageHandler.MSG_UPDATE_IMAGE,
					ImageHandler.MSG_DELAY);
			mViewPager.setAdapter(new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				// A count of Integer.MAX_VALUE makes the carousel seem endless; the real content
				// repeats every imageViews.size() positions.
				@Override
				public int getCount() {
					return Integer.MAX_VALUE;
				}

				// Leaves pages attached; instead, instantiateItem detaches a reused view from its
				// old parent before adding it again.
				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// Example with three images: position 1073741825 maps to index 2.
					int index = position % imageViews.size();
					// 超出图片范围偏移
					if (index < 0) {
						index += imageViews.size();
					}
					ImageView view = imageViews.get(index);
					// 点击触发的URL
					final String url = mUrlsList.get(index);
					// A view can have only one parent, so the shared ImageView is removed from
					// wherever it still sits before it joins this container.
					ViewParent vp = view.getParent();
					if (vp != null) {
						ViewGroup parent = (ViewGroup) vp;
						parent.removeView(view);
					}
					container.addView(view);
					// The listener is replaced on every instantiation and captures the URL for
					// this index.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (url == null) {
								return;
							}
							// Tries the stock browser by explicit class first; if that activity
							// does not exist, clearing the component lets the system pick any app
							// that handles the view intent.
							Intent it = new Intent("android.intent.action.VIEW", Uri.parse(url));
							it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
							try {
								startActivity(it);
							} catch (ActivityNotFoundException e) {
								it.setComponent(null);
								startActivity(it);
							}
						}
					});
					return view;
				}
			});
		}
	}

	/** 成长日志 */
	private void setGrowupInfoEvent() {
		View tableRow = findViewById(R.id.growupnews);
		tableRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(ConsultActivity.this, GrowupLogActivity.class);
			}
		});
	}
	
	/**
	 * When LemiContext.forHubei is set, hides the activity, education and product entries; their
	 * click listeners are still attached later in onCreate.
	 */
	private void initLocal() {
		if (LemiContext.forHubei) {
			findViewById(R.id.findActivity).setVisibility(View.GONE);
			findViewById(R.id.findEducation).setVisibility(View.GONE);
			findViewById(R.id.findProduct).setVisibility(View.GONE);
		}
	}
	
	/** 空间入口，暂无内容 */
	private void lemeZone() {
	}

	/**
	 * The first back press (repeat count 0) is consumed and handed to doExit; held-key repeats and
	 * all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			doExit(this);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/** 最新活动 */
	private void findActivity() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.findActivity);
		tableRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ConsultActivity.this, FindActivityActivity.class);
			}
		});
	}

	/** 教育热点 */
	private void findEducation() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.findEducation);
		tableRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ConsultActivity.this,FindEducationActivity.class);
			}
		});
	}

	/** 商品 */
	private void findProduct() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.findProduct);
		tableRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ConsultActivity.this, ShopActivity.class);
			}
		});
	}

	/** 教育家长 */
	private void more_study_parnets() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.more_study_parnets);
		tableRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ConsultActivity.this,GoodParentsActivity.class);
			}
		});
	}

	/**
	 * State 0 is idle and schedules the next tick three seconds out. State 1 is dragging and sends
	 * MSG_KEEP_SILENT, which cancels the pending tick so the carousel does not move under the
	 * user's finger. Any other state changes nothing.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case 0:
			// 恢复滚动
			handler.sendEmptyMessageDelayed(
					ImageHandler.MSG_UPDATE_IMAGE,
					ImageHandler.MSG_DELAY);
			break;
		case 1:
			// 停止滚动
			handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Reports the new page to the handler so the timer continues from it. It then focuses the dot
	 * at handler.currentItem modulo the number of images and clears all the others.
	 */
	@Override
	public void onPageSelected(int pos) {
		handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, pos, 0));
		for (int i = 0; i < imageViews.size(); i++) {
			if (i == handler.currentItem % imageViews.size()) {
				dots[i].setBackgroundResource(R.drawable.dot_focused);
			} else {
				dots[i].setBackgroundResource(R.drawable.dot_normal);
			}
		}
	}
	
	/** 名校解读点击  */
	@OnClick(R.id.tr_school)
	public void schoolClick(View view) {
		// Sends the first school row's fields as extras; with no rows it sends id "0" and empty
		// strings, so every extra is present either way.
		Intent i = new Intent(this, TeacherCommonFragmentActivity.class);
		if (mFamousSchoolRows != null && mFamousSchoolRows.size() > 0) {
			i.putExtra("id", mFamousSchoolRows.get(0).get("id"));
			i.putExtra("content", mFamousSchoolRows.get(0).get("content"));
			i.putExtra("praisetotal", mFamousSchoolRows.get(0).get("praisetotal"));
			i.putExtra("readtotal", mFamousSchoolRows.get(0).get("readtotal"));
			i.putExtra("photourl", mFamousSchoolRows.get(0).get("photourl"));
			i.putExtra("opertime", mFamousSchoolRows.get(0).get("opertime"));
			i.putExtra("shareurl", mFamousSchoolRows.get(0).get("shareurl"));
			i.putExtra("title", mFamousSchoolRows.get(0).get("title"));
			i.putExtra("praiseusers", mFamousSchoolRows.get(0).get("praiseusers"));
			i.putExtra("commenttotal", mFamousSchoolRows.get(0).get("commenttotal"));
		} else {
			i.putExtra("id","0");
			i.putExtra("content","");
			i.putExtra("praisetotal","");
			i.putExtra("readtotal","");
			i.putExtra("photourl","");
			i.putExtra("opertime","");
			i.putExtra("shareurl","");
			i.putExtra("title","");
			i.putExtra("praiseusers","");
			i.putExtra("commenttotal","");
		}
		  
		startActivity(i);
		// Slides the new screen in from the right, the same transition the other detail taps use.
		overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
	}
	
	/** 每日外语 */
	@OnClick(R.id.tr_daily)
	public void dailyEnglishClick(View view) {
		Intent i = new Intent(this, DailyEnglishDetailActivity.class);
		if (mDailyEnglishRows != null && mDailyEnglishRows.size() > 0) {
			i.putExtra("id", mDailyEnglishRows.get(0).get("id"));
			i.putExtra("title", mDailyEnglishRows.get(0).get("title"));
			i.putExtra("titlecn", mDailyEnglishRows.get(0).get("titlecn"));
			i.putExtra("opertime", mDailyEnglishRows.get(0).get("opertime"));
			i.putExtra("photourl", mDailyEnglishRows.get(0).get("photourl"));
			i.putExtra("content", mDailyEnglishRows.get(0).get("content"));
			i.putExtra("contentcn", mDailyEnglishRows.get(0).get("contentcn"));
			i.putExtra("contentmix", mDailyEnglishRows.get(0).get("contentmix"));
			i.putExtra("mp3url", mDailyEnglishRows.get(0).get("mp3url"));
			i.putExtra("time", mDailyEnglishRows.get(0).get("time"));
		} else {
			i.putExtra("id","0");
			i.putExtra("title","");
			i.putExtra("titlecn","");
			i.putExtra("opertime","");
			i.putExtra("photourl","");
			i.putExtra("content","");
			i.putExtra("contentcn","");
			i.putExtra("contentmix","");
			i.putExtra("mp3url","");
			i.putExtra("time","");
		}
		  
		startActivity(i);
		overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
	}
	
	/** 知名导师 */
	@OnClick(R.id.tr_teacher)
	public void teacherClick(View view) {
		// Looks for a teacher row with type "1"; if several match, later ones overwrite the
		// extras, and if none matches, no extras are added. The empty defaults apply only while
		// mFamousRows is null, before any reply has been parsed.
		Intent i = new Intent(this, TeacherDetailActivity.class);
		if (mFamousRows != null) {
			for (HashMap<String, String> hashMapTeacher : mFamousRows) {
				if (hashMapTeacher.containsKey("type") && hashMapTeacher.get("type").equals("1")) {
					i.putExtra("id", hashMapTeacher.get("id"));
					i.putExtra("name", hashMapTeacher.get("name"));
					i.putExtra("introduction", hashMapTeacher.get("introduction"));
					i.putExtra("type", hashMapTeacher.get("type"));
					i.putExtra("photourl", hashMapTeacher.get("photourl"));
					i.putExtra("opertime", hashMapTeacher.get("opertime"));
				}
			}
		} else {
			i.putExtra("id","0");
			i.putExtra("name","");
			i.putExtra("introduction","");
			i.putExtra("type","");
			i.putExtra("photourl","");
			i.putExtra("opertime","");
		}
		  
		startActivity(i);
		overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
	}
	
	/** 知名专家 */
	@OnClick(R.id.tr_expert)
	public void expertClick(View view) {
		// Same as teacherClick, but for rows of type "2".
		Intent i = new Intent(this, TeacherDetailActivity.class);
		if (mFamousRows != null) {
			for (HashMap<String, String> hashMapTeacher : mFamousRows) {
				if (hashMapTeacher.containsKey("type") && hashMapTeacher.get("type").equals("2")) {
					i.putExtra("id", hashMapTeacher.get("id"));
					i.putExtra("name", hashMapTeacher.get("name"));
					i.putExtra("introduction", hashMapTeacher.get("introduction"));
					i.putExtra("type", hashMapTeacher.get("type"));
					i.putExtra("photourl", hashMapTeacher.get("photourl"));
					i.putExtra("opertime", hashMapTeacher.get("opertime"));
				}
			}
		} else {
			i.putExtra("id","0");
			i.putExtra("name","");
			i.putExtra("introduction","");
			i.putExtra("type","");
			i.putExtra("photourl","");
			i.putExtra("opertime","");
		}
		  
		startActivity(i);
		overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
	}
	
	/** 影视播放左边  */
	@OnClick(R.id.tr_movie)
	public void movieClick(View view) {
		// Opens the left video from row 0, or sends id "0" with empty fields when there are no
		// rows.
		Intent i = new Intent(this, MoviesDetailActivity.class);
		if (mVideoRows != null && mVideoRows.size() > 0) {
				i.putExtra("id", mVideoRows.get(0).get("id"));
				i.putExtra("content", mVideoRows.get(0).get("content"));
				i.putExtra("typename", mVideoRows.get(0).get("typename"));
				i.putExtra("videoname", mVideoRows.get(0).get("videoname"));
				i.putExtra("photourl", mVideoRows.get(0).get("photourl"));
				i.putExtra("videourl", mVideoRows.get(0).get("videourl"));
				i.putExtra("opertime", mVideoRows.get(0).get("opertime"));
		} else {
			i.putExtra("id","0");
			i.putExtra("content","");
			i.putExtra("typename","");
			i.putExtra("videoname","");
			i.putExtra("photourl","");
			i.putExtra("videourl","");
			i.putExtra("opertime","");
		}
		  
		startActivity(i);
		overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
	}
	
	/** 影视播放右边  */
	@OnClick(R.id.tr_movie2)
	public void movieClick2(View view) {
		// Opens the right video, which needs at least two rows; with only one row the defaults are
		// sent even though the left slot shows a video.
		Intent i = new Intent(this, MoviesDetailActivity.class);
		if (mVideoRows != null && mVideoRows.size() > 1) {
				i.putExtra("id", mVideoRows.get(1).get("id"));
				i.putExtra("content", mVideoRows.get(1).get("content"));
				i.putExtra("typename", mVideoRows.get(1).get("typename"));
				i.putExtra("videoname", mVideoRows.get(1).get("videoname"));
				i.putExtra("photourl", mVideoRows.get(1).get("photourl"));
				i.putExtra("videourl", mVideoRows.get(1).get("videourl"));
				i.putExtra("opertime", mVideoRows.get(1).get("opertime"));
		} else {
			i.putExtra("id","0");
			i.putExtra("content","");
			i.putExtra("typename","");
			i.putExtra("videoname","");
			i.putExtra("photourl","");
			i.putExtra("videourl","");
			i.putExtra("opertime","");
		}
		  
		startActivity(i);
		overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
	}
	
}

/*
 * Base activity that other screens extend for shared helpers. View helpers look up a view by id in
 * the current layout or in a given row view, cast it, then read or set its text, checked state or
 * visibility. They throw if the id is absent or the view has another type. A GestureDetector
 * created in onCreate gets events forwarded by onTouch and reports them to this class's own
 * gesture callbacks, so a rightward fling finishes the screen. Other helpers cover navigation with
 * slide animations, a progress dialog created lazily and reused, a cache kept in the application's
 * shared preferences, friend records written to FriendInfoDao, and group sync through
 * RongIMClient. Subclasses supply fetchData2 and showData, which do nothing here, and read the
 * refresh flags and paging fields.
 */
package com.norneren.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.calender.MxCalender;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.GroupDao;
import io.rong.app.database.UserInfos;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LemiActivity extends Activity implements View.OnTouchListener,
		android.view.GestureDetector.OnGestureListener {

	/**
	 * Set only through setActivity.
	 */
	private Context context;
	/**
	 * Log tag for the friend-parsing messages.
	 */
	private String TAG = LemiActivity.class.getSimpleName();
	/**
	 * Created on the first showProgress(Context, String) call and reused afterwards, so later
	 * calls keep the context passed the first time; hideProgress and cancelProgress dismiss it.
	 */
	protected ProgressDialog pd;
	public final int CUSTOM_DIALOG = 0;
	public final int DEFAULT_DIALOG = 1;
	protected final int NONE = 0;
	protected final int HOME = 1;
	protected final int MYQQT = 2;
	protected final int MOBILEMENU = 3;
	protected RelativeLayout empty;
	protected ProgressBar pb;
	public static final String QUERY = "1";// 查询
	public static final String ADD = "2";// 添加
	public static final String MODIFY = "3";// 修改
	public static final String REMOVE = "4";// 删除
	public static final String RETURN = "5";// 归还
	public static final String PAY = "6";// 缴费
	public static final String RING = "7";// 闹钟
	
	public static final int REFRESH_FAILED = -100;
	/**
	 * Fixed page size of 25 rows, kept beside the paging fields mPageNum and mRowsTotal.
	 */
	protected static final int PAGE_ROWS = 25;

	public static final String SLEEP = "0";// 睡眠状态
	
	public static final String WAKEUP = "1";// 清醒状态

	protected View mLoadingView;
	/**
	 * Request code passed to startActivityForResult by startCalender(Context), so a subclass's
	 * onActivityResult can match the calendar's result by comparing requestCode with 365.
	 */
	protected static final int DATE_CALENDEER = 365;
	protected static final String SUCC = "0";
	
	/**
	 * Key and preferences file name shared by getDonePhotoUrl and setDonePhotoUrl.
	 */
	private static final String KEY_DONEPHOTOURL = "donePhotoUrl";
	private static final String APP_SHARE = "mxparent";
	
	/**
	 * Built in onCreate, so onTouch must not run before onCreate.
	 */
	private GestureDetector mGestureDetector;

	/**
	 * The refresh listener sets these flags to true before calling fetchData2; no code here resets
	 * them, so the subclass handling the load must clear them.
	 */
	protected boolean isFresh = false;
	protected boolean isDownFresh = false;
	protected boolean isUpFresh = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is its own OnGestureListener, so each gesture the detector recognises
		// arrives at the onDown…onFling methods below.
		mGestureDetector = new GestureDetector(this);
		LogUtil.d("HCDebug", "-------" + this.getClass().getSimpleName() + "------onCreate()");
	}

	public void setActivity(Context context) {
		this.context = context;
	}

	/**
	 * 向服务器发送请求，返回服务器的应答
	 */
	protected String sendRequestToServer(Context ctx, JsonRequest req) throws Exception {
		// Passes the request to Util unchanged; any exception from the exchange goes to the
		// caller.
		return Util.sendRequestToServer(ctx, req);
	}

	/**
	 * 设置控件的文本内容
	 * 
	 * @param id
	 * @param str
	 */
	public void setButtonText(int id, String str) {
		Button mybutton;
		// The cast throws ClassCastException if the id names a view that is not a Button, and
		// findViewById returns null, so setText then throws, if the id is not in the current
		// layout.
		mybutton = (Button) findViewById(id);
		mybutton.setText(str);

	}

	public String getButtonText(int id) {
		Button mybutton = (Button) findViewById(id);
		return mybutton.getText().toString();

	}
	
	/**
	 * 设置RadioButton的选中状态
	 * @param id
	 * @param enable
	 */
	public void setRadiobox(int id,boolean enable){
		RadioButton radioButton = (RadioButton) findViewById(id);
		radioButton.setChecked(enable);
		
	}
	
	/**
	 * 设置CheckBox的选中状态
	 * @param id
	 * @param enable
	 */
	public void setCheckbox(int id,boolean enable){
		CheckBox checkBox = (CheckBox) findViewById(id);
		checkBox.setChecked(enable);
	}
	
	/**
	 * 获取CheckBox的选中状态
	 * @param id
	 * @return
	 */
	public String getCheckbox(int id){
		CheckBox checkBox = (CheckBox) findViewById(id);
		// Returns the state as "1" or "0" rather than a boolean.
		return  checkBox.isChecked()?"1":"0";
	}

	/**
	 * 获取编辑框的内容
	 * 
	 * @param id
	 * @return
	 */
	public String getEditText(int id) {
		EditText editText = (EditText) findViewById(id);
		return editText.getText().toString();

	}

	public void clearEditTextFocus(int id) {
		View view = findViewById(id);
		view.clearFocus();
	}

	/**
	 * 获取编辑框的内容
	 * 
	 * @param id
	 * @param str
	 *            空时默认值
	 * @return
	 */
	public String getEditText(int id, String str) {
		EditText editText = (EditText) findViewById(id);
		String strResult = editText.getText().toString();
		// Only an exactly empty string falls back to the default; a blank "  " is returned as is.
		if (!"".equals(strResult)) {
			return strResult;
		} else {
			return str;
		}
	}

	public void setEditText(int id, String str) {
		EditText editText = (EditText) findViewById(id);
		editText.setText(str);
	}

	/**
	 * 设置控件是否可用
	 * 
	 * @param id
	 * @param boo
	 */
	public void setItemEnable(int id, boolean boo) {
		View boxLay = findViewById(id);
		boxLay.setEnabled(boo);
	}

	/**
	 * 设置编辑框文本偏左padding
	 * 
	 * @param id
	 * @param padding
	 */
	public void setEditPaddingLeft(int id, int padding) {
		EditText editText = (EditText) findViewById(id);
		// Only the left padding changes; the current top, right and bottom values are read back
		// and passed through unchanged.
		editText.setPadding(padding, editText.getPaddingTop(),
				editText.getPaddingRight(), editText.getPaddingBottom());
	}

	/**
	 * 设置图片
	 * 
	 * @param imageView
	 * @param url
	 * @param options
	 */
	public void showImage(ImageView imageView, String url,
			DisplayImageOptions options) {
		// Uses Universal Image Loader's shared singleton, which must be initialised with a
		// configuration before displayImage is called.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/***
	 * 设置图片
	 * 
	 * @param v
	 * @param id
	 * @param url
	 */
	public void showImage(View v, int id, String url) {
		// Searches inside the given view v, such as a list row, rather than the activity's whole
		// layout.
		ImageView imageView = (ImageView) v.findViewById(id);
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public void showImage(View v, int id, String url,
			DisplayImageOptions options) {
		ImageView imageView = (ImageView) v.findViewById(id);
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * 设置listview控件显示的内容
	 * 
	 * @param v
	 * @param id
	 * @param str
	 */
	public void setItemText(View v, int id, String str) {
		TextView textView = (TextView) v.findViewById(id);
		textView.setText(str);
	}

	/**
	 * 设置TextView内容
	 * 
	 * @param id
	 * @param str
	 */
	public void setItemText(int id, String str) {
		TextView textView = (TextView) findViewById(id);
		textView.setText(str);
	}

	public String getItemText(int id) {
		TextView textView = (TextView) findViewById(id);
		// Surrounding whitespace is trimmed from the returned text.
		return textView.getText().toString().trim();
	}

	/**
	 * 设置控件显示或隐藏
	 * 
	 * @param id
	 * @param boo
	 */
	public void setItemVisible(int id, boolean boo) {
		View view = findViewById(id);
		// INVISIBLE keeps the view's layout space; setLinearLayoutVisible uses GONE and frees the
		// space.
		view.setVisibility(boo ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 设置控件显示或隐藏
	 * 
	 * @param v
	 * @param id
	 * @param boo
	 */
	public void setItemVisible(View v, int id, boolean boo) {
		View view = v.findViewById(id);
		view.setVisibility(boo ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 设置控件的可见性
	 *
	 * @param v
	 * @param id
	 * @param vi
	 */
	public void setItemVisible(View v, int id, int vi) {
		View view = v.findViewById(id);
		view.setVisibility(vi);
	}

	/**
	 * 设置ImageButton或button显示与隐藏
	 * 
	 * @param id
	 * @param boo
	 */
	public void setImageButtonVisible(int id, boolean boo) {
		View imageButton = findViewById(id);
		imageButton.setVisibility(boo ? View.VISIBLE : View.INVISIBLE);
	}

	protected void setLinearLayoutVisible(int id, boolean boo) {
		LinearLayout mLinearLayout = (LinearLayout) findViewById(id);
		mLinearLayout.setVisibility(boo ? View.VISIBLE : View.GONE);
	}

	protected void showProgress(Context context, String message) {
		// The dialog is made non-cancelable once, when it is first created; later calls only
		// change the message and show it again.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setCancelable(false);
		}
		pd.setMessage(message);
		pd.show();
	}

	protected void showProgress(boolean show) {
		// Looks up R.id.pb_refresh on every call, so any layout that uses this overload must
		// contain that view.
		pb = (ProgressBar) findViewById(R.id.pb_refresh);
		if (show) {
			pb.setVisibility(View.VISIBLE);
		} else {
			pb.setVisibility(View.INVISIBLE);
		}

	}

	protected void hideProgress() {
		// Checks isShowing first, unlike cancelProgress, which cancels whenever the dialog exists.
		if (pd != null && pd.isShowing()) {
			pd.cancel();
		}
	}

	/**
	 * 常用函数，
	 * 功能：调用自定义dialog弹出框，用于提示用户的输入/选择错误或网络错误或无数据等，点击取消框则直接结束当前页
	 */
	public void showDialogOneWithClose(Context context, String title,
			String str) {
		final AlertDialogUtil baseAlertDialogUtil = new AlertDialogUtil(context);
		baseAlertDialogUtil.setTitle(title);
		baseAlertDialogUtil.setContent(str);
		// The confirm button closes the dialog and then finishes this activity with the
		// left-to-right exit animation.
		baseAlertDialogUtil.setConfirmClickListener(getResources().getString(
				R.string.str_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before finish() so it is not left attached to a window
				// that is being destroyed.
				baseAlertDialogUtil.cancel();
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
			}
		});
		baseAlertDialogUtil.setNoCancel();
		baseAlertDialogUtil.show();
	}

	/**
	 * 常用函数，
	 * 功能：调用自定义dialog弹出框，用于提示用户的输入/选择错误或网络错误或无数据等，点击取消框则noting，点击确定框也noting
	 */
	public void showDialogOne(Context context, String title, String str) {
		final AlertDialogUtil baseAlertDialogUtil = new AlertDialogUtil(context);
		baseAlertDialogUtil.setTitle(title);
		baseAlertDialogUtil.setContent(str);
		// Here the confirm button only closes the dialog, and the activity stays open.
		baseAlertDialogUtil.setConfirmClickListener(getResources().getString(
				R.string.str_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseAlertDialogUtil.cancel();
			}
		});
		baseAlertDialogUtil.setNoCancel();
		baseAlertDialogUtil.show();
	}

	protected void cancelProgress() {
		if (pd != null) {
			pd.cancel();
		}
	}

	protected void showToast(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}
	
	protected void showToast(Context context, String info, int dur) {
		Toast.makeText(context, info, dur).show();
	}
	
	protected boolean isChar(String c) {
		// True only when every character is an ASCII letter: "abC" gives true, "a1" stops at '1'
		// and gives false. A null gives false, and an empty string gives true because the loop
		// never runs.
		boolean result = false;
		if (c != null) {
			for (int i = 0; i < c.length(); i++) {
				if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
						.indexOf(c.charAt(i)) < 0)
					return false;
			}
			result = true;
		}
		return result;
	}
	
	public void initIndicator(PullToRefreshListView mpPullToRefreshListView){
		// The arguments (true, false) select only the start (pull-down header) loading layout;
		// (false, true) below selects only the end (pull-up footer).
		ILoadingLayout startLabels = mpPullToRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setTextTypeface(Typeface.DEFAULT);
		startLabels.setPullLabel(getResources().getString(R.string.xlistview_header_hint_normal));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getResources().getString(
				R.string.refreshing));// 刷新时

		startLabels.setReleaseLabel(getResources().getString(
				R.string.release_immediate_refresh));// 下拉达到一定距离时，显示的提示。

		ILoadingLayout endLabels = mpPullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setTextTypeface(Typeface.DEFAULT);
		endLabels.setPullLabel(getResources().getString(
				R.string.pull_up_load_more));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));// 加载时
		endLabels.setReleaseLabel(getResources().getString(
				R.string.release_immediate_loading));// 上拉达到一定距离时，显示的提示。
		// 刷新当期日期的显示
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		// The no-argument proxy applies the last-updated label to both ends.
		mpPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				label);
	}
	
	/**
	 * Both pull directions set isFresh plus their own direction flag and then call fetchData2, so
	 * the overriding fetchData2 can tell a reload (isDownFresh) from loading more (isUpFresh).
	 */
	public void initRefreshListener(PullToRefreshListView mpPullToRefreshListView){
		// 设置监听
		mpPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Only the pull-down path refreshes the last-updated label; pull-up leaves
						// it unchanged.
						String label = DateUtils.formatDateTime(
								getApplicationContext(), System
										.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// 刷新当期日期的显示
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						isFresh = true;
						isDownFresh = true;

						fetchData2();

					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isFresh = true;
						isUpFresh = true;
						fetchData2();// 加载数据
					}

				});
	}
	
	/**
	 * Hook called by the refresh listener; it does nothing unless a subclass overrides it.
	 */
	public void fetchData2(){
		
	}

	/**
	 * 返回按钮点击事件监听
	 */
	protected void setBackEvent() {
		// Requires an ImageView with id R.id.back in the current layout.
		ImageView mybutton2 = (ImageView) findViewById(R.id.back);
		mybutton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The keyboard is hidden while the window still has focus, before finish() tears
				// the screen down.
				hideSoftInputView();
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
			}
		});
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// These gesture callbacks consume nothing by returning false; only onFling acts.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A subclass must register this activity as a view's OnTouchListener for swipe-back to
		// work; the return value is whatever the detector reports.
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Minimum horizontal travel in pixels, compared against the X distance between the two events.
	 * minVelocity of 0 accepts any speed whose absolute value is above zero.
	 */
	private int verticalMinDistance = 120;
	private int minVelocity = 0;
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Guards against the detector passing a null start or end event.
		if (e1 == null || e2 == null) {
			return false;
		}
		// Example: start x=300 and end x=450 give 450 − 300 = 150 > 120, so the right-swipe branch
		// finishes the activity. Every path returns false.
		if (e1.getX() - e2.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) { // 向左滑动
		} else if (e2.getX() - e1.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) { // 向右滑动
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
		}
		return false;
	}
	
	protected void setGuestureEvent(View.OnTouchListener listner, int resid) {
	}

	protected boolean checkNetState() {
		// Shows a toast and returns false when no network is available, so a caller can stop
		// before sending a request.
		if (!Util.isNetWorkAvailable(LemiActivity.this)) {
			Util.toast(R.string.no_connection);
			return false;
		}
		return true;
	}

	protected boolean checkNetState(int base, int nonet) {
		if (!Util.isNetWorkAvailable(LemiActivity.this)) {
			// Hides the base view and shows the no-network view; when the network is available
			// nothing is toggled back.
			setItemVisible(base, false);
			setItemVisible(nonet, true);
			return false;
		}
		return true;
	}

	public LemiApp getApp() {
		// The cast requires the manifest's application class to be LemiApp.
		return (LemiApp) getApplication();
	}

	@Override
	public void onBackPressed() {
		// Back finishes the activity with the same left-to-right animation the back button and
		// swipe use.
		finish();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}

	protected void doExit(Context context) {
		// Sends the task to the background and opens the home screen; the activity is not
		// finished.
		moveTaskToBack(true);
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.addCategory(Intent.CATEGORY_HOME);
		startActivity(it);
	}

	protected void closeAll(Context context) {
		// Stops the service named by this action string, then starts ExitActivity with CLEAR_TOP.
		// If ExitActivity is already in the stack, the activities above it are removed.
		Intent pushService = new Intent("com.norneren.client.service.LemiService");
		if (pushService != null)
			stopService(pushService);
		Intent it = new Intent(context, ExitActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}

	protected void startActivity(Context context, Class<?> clazz) {
		// Unlike startNewActivity and startActivityByIntent, this keeps the current activity on
		// the back stack.
		startActivity(new Intent(context, clazz));
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}

	protected void startNewActivity(Context context, Class<?> clazz) {
		startActivity(new Intent(context, clazz));
		finish();
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}
	
	protected void startActivityByIntent(Intent intent){
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}

	/**
	 * Called by showLocalData with the cached string; subclasses override it to render that
	 * string.
	 */
	protected void showData(String result) {
		// 由子类重写此方法
	}

	protected void saveToData(String key, String result) {
		// Stored through the application's shared-preference helpers, which loadLocalData reads
		// back.
		getApp().setSharedPreferencesValues(key, result);
	}

	protected String loadLocalData(String key, String def) {
		return getApp().getSharedPreferencesValues(key, def);
	}

	protected boolean showLocalData(String key) {
		// The cache key is suffixed with the current cid, so key "news" with cid "12" reads
		// "news12". Only a non-empty cached value reaches showData and returns true.
		String result = loadLocalData(key + getApp().getCid(), "");
		if (result != null && result.length() > 0) {
			showData(result);
			return true;
		}
		return false;
	}

	protected String getJsonStr(JSONObject obj, String key, String defStr) {
		// Returns defStr unchanged when obj or key is null, the key is absent, or getString
		// throws.
		if (obj != null && key != null && obj.has(key)) {
			try {
				defStr = obj.getString(key);
			} catch (JSONException e) {
				LogUtil.d("JSON", e);
			}
		}
		return defStr;
	}

	/**
	 * Stores each "friend" array element that has a "friendname" into FriendInfoDao through
	 * insertOrReplace, tagging each record with the current user id and time. A missing "friend"
	 * key does nothing.
	 */
	protected void parseFriends(JSONObject json){
		try {
			if (json.has("friend")) {
				JSONArray data = json.getJSONArray("friend");
				FriendInfoDao friendDao = new FriendInfoDao(this);
				String myUserid = LemiApp.getInstance().getMyUserid();

				for (int i = 0; data != null && i < data.length(); i++) {
					// Each element has its own try, so one malformed entry is logged and the loop
					// continues with the next.
					try {
						JSONObject obj = data.getJSONObject(i);
						if (obj.has("friendname")) {
							// status becomes "1" only when grouptype is exactly "0"; any other or
							// absent grouptype gives "0".
							String status = "0";
							String grouptype = obj.optString("grouptype");
							if ("0".equals(grouptype)) {
								status = "1";
							}

							UserInfos stuProfile = new UserInfos();
							stuProfile.setUserid(obj.optString("tomobile"));
							stuProfile.setUsername(obj.optString("friendname"));
							stuProfile.setPortrait(obj.optString("photourl"));
							stuProfile.setStatus(status);
							stuProfile.setMyUserid(myUserid);
							stuProfile.setTime(Util.getCurrentTime());
							boolean succ = friendDao
									.insertOrReplace(stuProfile);
							LogUtil.d(TAG, succ + ":" + obj.optString("friendname") +","+
									status);
						}

					} catch (Exception e) {
						LogUtil.d(TAG, "classcontact", e);
					}
				}
				// Reached after the loop because the per-item catch absorbs element failures; a
				// failure in getJSONArray jumps to the outer catch before the DAO exists.
				friendDao.close();
				LogUtil.d(TAG, "parseFriend end");
			}

		} catch (Exception e) {
			LogUtil.d(TAG, "parseFriends", e);
		}
	}
	
	protected void hideImm(){
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state rather than only hiding it, so calling it when
		// the keyboard is hidden can show it.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	//用于软键盘失焦时隐藏键盘，在相应的页面的onTouchEvent()中调用即可
	public void hideSoftInputView() {
	    InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	    // Needs a focused view for its window token; with no focus, nothing happens.
	    if (manager != null && getCurrentFocus() != null) {
	        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
	}
	
	protected void startCalender(Context context) {
		Intent it = new Intent(context, MxCalender.class);
		startActivityForResult(it, DATE_CALENDEER);
	}
	
	protected void startCalender(Context context, int resultCode) {
		Intent it = new Intent(context, MxCalender.class);
		// The caller picks the request code that onActivityResult will receive.
		startActivityForResult(it, resultCode);
	}
	
	protected String getToday() {
		Calendar c = Calendar.getInstance();
		// Formats the current moment as year-month-day in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date(c.getTimeInMillis());
		return sdf.format(d);
	}
	
	/**
	 * Paging state for subclasses: mPageNum starts at page 1 and mRowsTotal starts empty; no code
	 * here changes them.
	 */
	protected int mPageNum = 1;
	protected List<HashMap<String, String>> mRowsTotal = new ArrayList<HashMap<String, String>>();
	public List<HashMap<String, String>> rows;
	public int pos = 0;

	protected String getMyPhotoPath() {
		String path = getApp().getPHOTO_PATH();
		// Builds PHOTO_PATH + "/" + cid + ".jpg" without creating any directory.
		String filename = path + "/" + getApp().getCid() + ".jpg";
		return filename;
	}
	
	/**
	 * 获取孩子的头像路径
	 * @param tid
	 * @return
	 */
	protected String getChildPhotoPath(String tid) {
		// A null tid gives null before any directory is touched.
		if (tid == null)
			return null;
		String path = getApp().getPHOTO_PATH();
		File imageDir = new File(path + File.separator + getApp().getCid());
		// mkdir creates only the last level, so PHOTO_PATH itself must already exist. The image
		// file is never created here; only its absolute path is returned.
		if (!imageDir.exists())
			imageDir.mkdir();
		File imageFile = new File(imageDir, tid + ".jpg");
		path = imageFile.getAbsolutePath();
		return path;
	}
	
	/**
	 * 判断孩子Id是否存在
	 * @return
	 */
	protected boolean checkDefaultTid() {
		// Returns false when there is no current child or its tid equals "-9999"; otherwise true.
		if (getApp().getCurChild() == null
				|| "-9999".equals(getApp().getCurChild()
						.getTid())) {
			return false;
		}
		return true;
	}
	
	public static String getDonePhotoUrl(Context context){
		// Mode 0 is Context.MODE_PRIVATE, the same mode setDonePhotoUrl uses.
		SharedPreferences shared = context.getSharedPreferences(APP_SHARE, 0);
		return shared.getString(KEY_DONEPHOTOURL, "");
	}
	
	public static void setDonePhotoUrl(Context context, String donePhotoUrl){
		// The new value is prepended to the stored string with no separator: stored "b" plus new
		// "a" saves "ab".
		donePhotoUrl = donePhotoUrl + getDonePhotoUrl(context);
		SharedPreferences sharedPreferences = context.getSharedPreferences(APP_SHARE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
		editor.putString(KEY_DONEPHOTOURL, donePhotoUrl);
		// commit writes synchronously on the calling thread.
		editor.commit();// 提交修改
    }
	
	private ClipboardManager mClipboard = null;
	public String pasteToResult(Activity act) {
		// The clipboard service is fetched on first use and cached in mClipboard.
		if (mClipboard == null) {
			mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		}
		String result = "";
		if (mClipboard.hasPrimaryClip()) {
			ClipData clipData = mClipboard.getPrimaryClip();
			int count = clipData.getItemCount();
			for (int i = 0; i < count; ++i) {
				ClipData.Item item = clipData.getItemAt(i);
				// Each clip item is coerced to text with act as context and appended; with no
				// primary clip the result is "".
				CharSequence str = item.coerceToText(act);
				result += str;
			}
		}
		return result;
	}
	
	public void initGroupInfo() {
		GroupDao groupDao = new GroupDao(this);
		// The DAO is closed right after the query, because the list it returns is all the
		// asynchronous callbacks need.
		final List<Group> mygroups = groupDao.queryConversationGroupData(getApp().getMyUserid());
		groupDao.close();
		try {
			// Groups are joined one by one only after syncGroup reports success; each join's
			// result is just logged. The catch covers exceptions thrown synchronously, while
			// asynchronous failures arrive through onError.
			RongIMClient.getInstance().syncGroup(mygroups,
					new RongIMClient.OperationCallback() {

						@Override
						public void onSuccess() {
							LogUtil.d("syn group","syngroup succ");
							for (Group tmp : mygroups) {
								// A final copy that the inner join callback captures for its log
								// messages.
								final Group group = tmp;
								RongIMClient.getInstance().joinGroup(
										group.getId(), group.getName(),
										new RongIMClient.OperationCallback() {
											@Override
											public void onSuccess() {
												LogUtil.d("join group",
														"join group success,groupname="+group.getName());
											}

											@Override
											public void onError(
													RongIMClient.ErrorCode arg0) {
												LogUtil.d("join group","join group failed,groupname="+group.getName());
											}
										});

							}

						}

						@Override
						public void onError(RongIMClient.ErrorCode arg0) {
							LogUtil.d("syn group","syngroup failed, errorcode="+arg0);
						}
					});
		} catch (Exception ex) {
			LogUtil.d("syngroup", ex);
		}
	}

}

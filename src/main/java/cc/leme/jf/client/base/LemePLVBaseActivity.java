/*
 * Base activity for pull-to-refresh list screens, with the same window setup and helpers as the
 * plain base activity plus list state. A message whose what is one of the HttpReseltCode values
 * goes to httpHandler, which calls loadComplete, loadRefreshDataFailByHandler,
 * loadAllDataSuccessByHandler or checkListItemCount on the activity. Those callbacks toggle
 * refreshListView, loadingView and emptyView and set loadFinish, so subclasses must assign the
 * views they touch before such a message arrives. initActivity runs the setup hooks in order and
 * also wires the back view.
 */
package cc.leme.jf.client.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.R;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.Util;

import java.lang.ref.WeakReference;

public class LemePLVBaseActivity extends Activity implements OnClickListener {

	/** HttpHandler常量 */
	public interface HttpReseltCode {
		/**
		 * Message what codes; the four values are distinct and the handler maps each to one
		 * callback.
		 */
		public int LOAD_COMPLETE = 0x1000;
		public int LOAD_REFRESH_DATA_FAIL = 0x1001;
		public int LOAD_ALL_DATA_SUCCESS = 0x1002;
		public int LOAD_CHECK = 0x1003;
	}

	/** 下拉刷新列表View */
	protected PullToRefreshListView refreshListView;

	/** 列表的Adapter */
	protected CommonAdapter<?> commonAdapter;
	/** 记录当前页码数量 */
	protected int PageNum = 1;
	/** 数据加载完成标记 */
	protected boolean loadFinish;
	/** 数据加载进度转动View */
	protected View loadingView;
	/** 数据为空时显示的View */
	protected View emptyView;
	/** 返回按钮 */
	protected View back;
	private AlertDialogUtil baseAlertDialogUtil;
	protected ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so subclasses may call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Handler监听异步消息状态【下拉刷新、上拉加载】 */
	protected HttpHandler httpHandler = new HttpHandler(this);

	/**
	 * 初始化Activity
	 */
	protected void initActivity() {
		// initView runs before setBackEvent so a subclass can assign back there; the network
		// request comes last, after views and listeners are ready.
		initData();
		initView();
		setListenerToView();
		setBackEvent();
		/** 向服务器请求数据 */
		reqeustNetworkData();
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
	}

	/**
	 * 初始化View
	 */
	protected void initView() {

	}

	/**
	 * 设置监听返回事件
	 */
	protected void setBackEvent() {
		// Without a back view no listener is set; when present, tapping it hides the keyboard and
		// closes the screen with the left-to-right slide.
		if (back != null)
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideSoftInputView();
					finish();
					overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				}
			});
	}

	/**
	 * 给视图添加事件
	 */
	protected void setListenerToView() {
	}

	/**
	 * 请求网络数据
	 */
	protected void reqeustNetworkData() {
	}

	/**
	 * 找出View
	 * <p/>
	 * 子类不能重写此方法
	 */
	protected final <E> E find(View root, int viewResId) {
		// Unchecked cast: the result type is inferred from the assignment, so a view of the wrong
		// type fails with ClassCastException where the value is assigned.
		return (E) root.findViewById(viewResId);
	}

	/**
	 * 事件的监听处理
	 * */
	public void onClick(View v) {
	}

	/**
	 * Activity的跳转
	 * 
	 * @param cls
	 *            目标Activity
	 * */
	public void startActivity(Class cls) {
		Intent intent = new Intent(LemePLVBaseActivity.this, cls);
		startActivity(intent);
		// The new screen slides in from the right; closing through back or showDialogOneWithClose
		// uses the mirrored left-to-right pair.
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}

	public LemiApp getApp() {
		return (LemiApp) this.getApplication();
	}

	/**
	 * 检查网络状态
	 * 
	 * @return true or false
	 */
	protected boolean checkNetState() {
		boolean netstate = false;
		if (!Util.isNetWorkAvailable(this)) {
			Util.toast(R.string.no_connection);
		} else {
			netstate = true;
		}
		return netstate;
	}

	/**
	 * 关闭输入法
	 * */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (null!=manager && this.getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 0);
	}

	/**
	 * 弹出提示框
	 * 
	 * @param mContext
	 *            上下文
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 */
	public void showDialogOne(Context mContext, String title, String content) {
		// Each call builds a new dialog and replaces the field; the confirm listener reads the
		// field when clicked, so it cancels the most recently created dialog.
		baseAlertDialogUtil = new AlertDialogUtil(mContext);
		baseAlertDialogUtil.setTitle(title);
		baseAlertDialogUtil.setContent(content);
		baseAlertDialogUtil.setConfirmClickListener(getString(R.string.sure), new OnClickListener() {
			@Override
			public void onClick(View view) {
				baseAlertDialogUtil.cancel();
			}
		});
		baseAlertDialogUtil.setNoCancel();
		baseAlertDialogUtil.show();
	}

	/**
	 * 弹出提示框
	 * 
	 * @param mContext
	 *            上下文
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 */
	public void showDialogOneWithClose(Context mContext, String title, String content) {
		baseAlertDialogUtil = new AlertDialogUtil(mContext);
		baseAlertDialogUtil.setTitle(title);
		baseAlertDialogUtil.setContent(content);
		baseAlertDialogUtil.setConfirmClickListener(getString(R.string.sure), new OnClickListener() {
			@Override
			public void onClick(View view) {
				baseAlertDialogUtil.cancel();
				hideSoftInputView();
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
		baseAlertDialogUtil.setNoCancel();
		baseAlertDialogUtil.show();
	}

	protected void showProgress(boolean show) {
		// The bar is looked up on every call; hiding uses INVISIBLE, which keeps its space in the
		// layout.
		pb = (ProgressBar) findViewById(R.id.pb_refresh);
		if (show)
			pb.setVisibility(View.VISIBLE);
		else
			pb.setVisibility(View.INVISIBLE);
	}

	/**
	 * 加载完成
	 */
	protected void loadComplete() {
		// Marks loading finished, ends the pull-to-refresh animation and hides the spinner;
		// refreshListView and loadingView must already be assigned.
		loadFinish = true;
		refreshListView.onRefreshComplete();
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 刷新数据失败
	 */
	protected void loadRefreshDataFailByHandler() {
		// Swaps the list for the empty view; the list stays hidden until checkListItemCount or
		// loadAllDataSuccessByHandler shows it again.
		emptyView.setVisibility(View.VISIBLE);
		refreshListView.setVisibility(View.GONE);
	}

	/**
	 * 全部数据加载成功
	 */
	protected void loadAllDataSuccessByHandler() {
		// Clears loadFinish, toasts that loading is done, stops the refresh animation and shows
		// the list in place of the empty view.
		loadFinish = false;
		Util.toast(R.string.loading_complete);
		refreshListView.onRefreshComplete();
		emptyView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 检查加载完成后的数据
	 */
	protected void checkListItemCount() {
		// commonAdapter must be assigned; a count of 0 shows the empty view, and any other count
		// shows the list.
		if (commonAdapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			refreshListView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			refreshListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 保存数据到本地
	 * 
	 * @param key
	 * @param data
	 */
	protected void saveToData(String key, String data) {
		// Stores the string under key through the application object.
		getApp().setSharedPreferencesValues(key, data);
	}

	/**
	 * Handler消息处理器
	 */
	public static class HttpHandler extends Handler {
		/**
		 * Held weakly so a queued message does not keep a closed activity in memory; once it is
		 * collected, messages are dropped.
		 */
		WeakReference<LemePLVBaseActivity> reference;

		public HttpHandler(LemePLVBaseActivity baseActivity) {
			// The no-argument Handler constructor binds to the creating thread's Looper; since the
			// field is set while the activity is built on the main thread, callbacks run there and
			// may touch views.
			reference = new WeakReference<LemePLVBaseActivity>(baseActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			LemePLVBaseActivity activity = reference.get();
			if (activity == null)
				return;
			// Any other what value is ignored.
			switch (msg.what) {
			case HttpReseltCode.LOAD_COMPLETE:
				activity.loadComplete();
				break;
			case HttpReseltCode.LOAD_REFRESH_DATA_FAIL:
				activity.loadRefreshDataFailByHandler();
				break;
			case HttpReseltCode.LOAD_ALL_DATA_SUCCESS:
				activity.loadAllDataSuccessByHandler();
				break;
			case HttpReseltCode.LOAD_CHECK:
				activity.checkListItemCount();
				break;
			}
		}

	}

	/**
	 * The indicator of PullToRefreshListView.
	 * @param plv
	 *            The PullToRefreshListView.
	 */
	public void initIndicator(PullToRefreshListView plv) {
		// 设置PullRefreshListView下拉刷新时的提示
        ILoadingLayout startlabels =plv.getLoadingLayoutProxy(true, false);
        // This proxy covers only the pull-down header, setting its text for pulling, refreshing
        // and ready-to-release.
        startlabels.setTextTypeface(Typeface.DEFAULT);
		startlabels.setPullLabel(getString(R.string.xlistview_header_hint_normal));
		startlabels.setRefreshingLabel(getString(R.string.refreshing));
		startlabels.setReleaseLabel(getString(R.string.xlistview_header_hint_ready));

		// 设置PullRefreshListView上拉加载时的提示
        ILoadingLayout endlabels = plv.getLoadingLayoutProxy(false, true);
        // This proxy covers only the pull-up footer; its release text reuses the header's ready
        // hint string.
        endlabels.setTextTypeface(Typeface.DEFAULT);
		endlabels.setPullLabel(getString(R.string.xlistview_footer_loadmore));
		endlabels.setRefreshingLabel(getString(R.string.refreshing));

		endlabels.setReleaseLabel(getString(R.string.xlistview_header_hint_ready));

		// 设置上次刷新的时间
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_ALL);
		// The no-argument proxy sets the last-updated text on both ends, formatted as the current
		// abbreviated date and time.
		plv.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	public void keyboardOpen(View v) {
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

}

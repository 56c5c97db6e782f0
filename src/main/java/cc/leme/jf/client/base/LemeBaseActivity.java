/*
 * Base activity for the app's screens: it removes the title bar, fixes the order in which subclass
 * setup hooks run, and offers helpers for sliding navigation, network checks, keyboard control,
 * alert and progress dialogs, and pull-to-refresh labels. Subclasses override the empty hooks and
 * call initActivity to run them in sequence. The alert helpers share baseAlertDialogUtil, and the
 * progress helpers keep pb and pd for later calls.
 */
package cc.leme.jf.client.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.Util;

/**
 * 活动的基类
 * 
 * */
public class LemeBaseActivity extends Activity implements OnClickListener {
	private AlertDialogUtil baseAlertDialogUtil;
	protected ProgressBar pb;
	protected ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so subclasses may call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 初始化Activity
	 */
	protected void initActivity() {
		// Data setup runs first, then view lookup, then listener wiring, then the network request,
		// so listeners attach to views that already exist and the request runs last.
		initData();
		initView();
		setListenerToView();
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
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		// Called right after startActivity so the new screen slides in from the right; leaving
		// through showDialogOneWithClose uses the mirrored left-to-right pair.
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
		// When no network is available this toasts a no-connection message and returns false;
		// otherwise it returns true.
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
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		// Nothing is hidden without a focused view, since its window token is needed.
		if (manager != null && getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * 弹出提示框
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
				// Besides closing the dialog, confirming leaves this screen with the reverse slide
				// animation.
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
		baseAlertDialogUtil.setNoCancel();
		baseAlertDialogUtil.show();
	}

	protected void showProgress(boolean show) {
		pb = (ProgressBar) findViewById(R.id.pb_refresh);
		// The bar is looked up on every call; hiding uses INVISIBLE, which keeps its space in the
		// layout.
		if (show)
			pb.setVisibility(View.VISIBLE);
		else
			pb.setVisibility(View.INVISIBLE);
	}

	protected void showProgress(Context context, String message) {
		// The dialog is made once, non-cancellable, and reused; later calls only change its
		// message and show it again, keeping the context passed the first time.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setCancelable(false);
		}

		pd.setMessage(message);
		pd.show();
	}

	protected void hideProgress() {
		// Does nothing if the dialog was never created or is already closed.
		if (pd != null && pd.isShowing())
			pd.cancel();
	}

	public void keyboardOpen(View v) {
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * The indicator of PullToRefreshListView.
	 * @param plv
	 *            The PullToRefreshListView.
	 */
	public void initIndicator(PullToRefreshListView plv) {
		// 设置PullRefreshListView下拉刷新时的提示
		ILoadingLayout  startlabels =plv.getLoadingLayoutProxy(true, false);
		// The (true, false) proxy covers only the pull-down header, setting its text for pulling,
		// refreshing and ready-to-release.
		startlabels.setTextTypeface(Typeface.DEFAULT);
		startlabels.setPullLabel(getString(R.string.xlistview_header_hint_normal));
		startlabels.setRefreshingLabel(getString(R.string.refreshing));
		startlabels.setReleaseLabel(getString(R.string.xlistview_header_hint_ready));

		// 设置PullRefreshListView上拉加载时的提示
		ILoadingLayout  endlabels =  plv.getLoadingLayoutProxy(false, true);
		// The (false, true) proxy covers only the pull-up footer; its release text reuses the
		// header's ready hint string.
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
}

/*
 * Base fragment for screens built on a PullToRefreshListView, switching between a loading view, an
 * empty view and the list as load results arrive. Subclasses build the layout in init, and the
 * list, loading and empty views and the adapter must be set before any message is handled. Loading
 * code posts HttpReseltCode messages to httpHandler, whose handleMessage calls the matching state
 * method on the handler's thread.
 */
package com.norneren.client.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.R;
import com.norneren.client.util.Util;

import java.lang.ref.WeakReference;

/**
 * 配合可以下拉刷新，上拉加载更多的PullToRefreshListView使用
 * <p>包含加载等待、空数据提示</p>
 */
public abstract class LemePLVBaseFragment extends Fragment {

	protected PullToRefreshListView refreshListView;
	protected CommonAdapter<?> commonAdapter;
	
	protected View loadingView;
	protected View emptyView;
	protected View rootView;
	protected Context mContext;
	protected boolean loadFinish;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onAttach runs before onCreateView, so subclasses can use mContext inside init.
		mContext = context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Whatever init returns becomes the fragment's view; a null return leaves the fragment
		// without one.
		rootView = init(inflater,container);
		return rootView;
	}

	/**
	 * Created with the fragment; the weak reference lets a fragment with pending messages still be
	 * collected.
	 */
	protected HttpHandler httpHandler = new HttpHandler(this);

	public abstract View init(LayoutInflater inflater, ViewGroup container);

	/**
	 * 未识别消息的默认处理，空实现
	 */
	protected static void handleMessageDefault(Message msg) {
	}

	protected void loadComplete() {
		loadFinish = true;
		// Stops the pull spinner, but leaves the empty view and list visibility as they were.
		refreshListView.onRefreshComplete();
		loadingView.setVisibility(View.GONE);
	}

	protected void loadRefreshDataFailByHandler(){
		// Hides the list even if earlier pages had already loaded.
		emptyView.setVisibility(View.VISIBLE);
		refreshListView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	protected void loadAllDataSuccessByHandler() {
		loadFinish = false;
		Util.toast(getResources().getString(R.string.loading_complete));
		refreshListView.onRefreshComplete();
		emptyView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.VISIBLE);
	}

	protected void checkListItemCount() {
		// With 0 adapter items the empty view shows; with 3 items the list shows.
		if (commonAdapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			refreshListView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			refreshListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 返回值为true要继续加载，false不加载
	 */
	private boolean checkNetState() {
		if (!Util.isNetWorkAvailable(getActivity())) {
			Util.toast(R.string.no_connection);
			return false;
		} else {
			return true;
		}
	}

	public static class HttpHandler extends Handler{
		WeakReference<LemePLVBaseFragment> reference;

		public HttpHandler(LemePLVBaseFragment baseFragment) {
			reference = new WeakReference<>(baseFragment);
		}

		@Override
		public void handleMessage(Message message) {
			LemePLVBaseFragment fragment = reference.get();
			// Messages arriving after the fragment is collected are dropped.
			if (fragment == null) {
				return;
			}
			switch (message.what) {
				case HttpReseltCode.LOAD_COMPLETE:
					fragment.loadComplete();
					break;
				case HttpReseltCode.LOAD_REFRESH_DATA_FAIL:
					fragment.loadRefreshDataFailByHandler();
					break;
				case HttpReseltCode.LOAD_ALL_DATA_SUCCESS:
					fragment.loadAllDataSuccessByHandler();
					break;
				case HttpReseltCode.LOAD_CHECK:
					fragment.checkListItemCount();
					break;
				default:
					// Being static, this call always reaches this class's empty method, so codes
					// such as 0x0FFF do nothing.
					handleMessageDefault(message);
					break;
			}
		}

	}

	/**
	 * HttpHandler处理的消息码
	 */
	public interface HttpReseltCode {
		/**
		 * Senders must use these values as Message.what for the handler to react.
		 */
		int LOAD_COMPLETE = 0x1000;
		int LOAD_REFRESH_DATA_FAIL = 0x1001;
		int LOAD_ALL_DATA_SUCCESS = 0x1002;
		int LOAD_CHECK = 0x1003;
	}

	/**
	 * 查找并强制转换View资源，用于初始化控件使用
	 *
	 * @param view			在哪个父View中查找
	 * @param viewResId		查找的View资源ID
	 * @param <E>			返回View资源
	 * @return				返回View资源
	 */
	protected final <E> E find(View view, int viewResId) {
		// The cast is unchecked, so a wrong E fails with ClassCastException where the caller
		// assigns the result.
		return (E) view.findViewById(viewResId);
	}
}

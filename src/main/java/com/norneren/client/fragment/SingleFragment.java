/*
 * A base fragment for pull-to-refresh lists that holds the shared list state and offers helpers to
 * subclasses. It sets the header and footer indicator labels, and it routes both pull gestures to
 * the overridable fetchData hook after raising the refresh flags. It switches between the list and
 * the empty view, checks the network before a request, and saves or reads strings through the
 * app's shared-preferences wrapper. Subclasses must assign mListView and empty before calling
 * initList.
 */
package com.norneren.client.fragment;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingleFragment extends Fragment{

	protected PullToRefreshListView mListView;
	protected List<HashMap<String, String>> rows;
	/**
	 * Static, so one page number is shared by every instance of this fragment and all its
	 * subclasses; a change in one fragment is seen by the others.
	 */
	protected static int mPageNum = 1;
	protected int pos = 0;
	protected RelativeLayout empty;
	
	protected List<HashMap<String, String>> mRowsTotal = new ArrayList<HashMap<String, String>>();
	
	/**
	 * The refresh listener sets these flags to true but nothing here clears them, so subclasses
	 * must reset them after handling a fetch.
	 */
	protected boolean isFresh = false;
	
	protected View mLoadingView;
	
	protected boolean isDownFresh = false;
	protected boolean isUpFresh = false;
	
	public void initIndicator(PullToRefreshListView mListView) {
		// Labels for the pull-down (header) and pull-up (footer) indicators.
		ILoadingLayout startLabels = mListView
				.getLoadingLayoutProxy(true, false);
		// getLoadingLayoutProxy(true, false) addresses only the pull-down header and (false, true)
		// only the pull-up footer, so each block labels one end of the list.
		startLabels.setTextTypeface(Typeface.DEFAULT);
		startLabels.setPullLabel("\u4e0b\u62c9\u5237\u65b0");
		startLabels.setRefreshingLabel("\u6b63\u5728\u5237\u65b0...");
		startLabels.setReleaseLabel("\u91ca\u653e\u7acb\u5373\u5237\u65b0");
		

		ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
		endLabels.setTextTypeface(Typeface.DEFAULT);
		endLabels.setPullLabel("\u4e0a\u62c9\u52a0\u8f7d\u66f4\u591a");
		endLabels.setRefreshingLabel("\u6b63\u5728\u52a0\u8f7d...");
		endLabels.setReleaseLabel("\u91ca\u653e\u7acb\u5373\u52a0\u8f7d");
	}

	public void initRefreshListener(final PullToRefreshListView mListView) {
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Only a pull-down updates the last-updated label, using the current date
						// and time in abbreviated form; a pull-up leaves it as it was.
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						isFresh = true;
						isDownFresh = true;
						fetchData();
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isFresh = true;
						isUpFresh = true;
						fetchData();
					}
				});
	}
	
	protected void saveToData(final String type, String data) {
		LemiApp.getInstance().setSharedPreferencesValues(type, data);
	}
	
	/**
	 * Does nothing by default, so in a subclass that does not override it, a pull only sets the
	 * flags.
	 */
	protected void fetchData(){};
	
	
	protected void initList() {
		// A null or empty rows list shows the empty view and hides the list. Both empty and
		// mListView must be non-null, or this throws a NullPointerException.
		if (rows == null || rows.isEmpty()) {
			TextView emptyText = (TextView) empty.findViewById(R.id.empty_text);
			emptyText.setText("\u62b1\u6b49\uff0c\u6ca1\u6709\u67e5\u8be2\u5230\u6570\u636e");
			empty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
		}
	}
	
	protected boolean checkNetState() {
		boolean flag = true;
		// On no connection this shows a toast and returns false, so callers can skip the request.
		if (!Util.isNetWorkAvailable(getActivity())) {
			Util.toast(R.string.no_connection);
			flag = false;
		}
		return flag;
	}
	
	
	protected String loadLocalData(String type,String data){
		return LemiApp.getInstance().getSharedPreferencesValues(type, data);
	}
	
	
}

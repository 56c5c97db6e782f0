package com.jf.component.MultiColumnListView.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * A scrolling list of adapter rows that reports its scrolling.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {
	protected OnScrollListener mOnScrollListener;

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		/** Items are the adapter's rows followed by the footers. */
		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}
}

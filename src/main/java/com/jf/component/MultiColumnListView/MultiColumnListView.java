package com.jf.component.MultiColumnListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.jf.component.MultiColumnListView.internal.PLA_AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list in two columns of equal width: each row of the adapter goes to the column that is
 * shorter so far, and the footers span both columns below them.
 */
public class MultiColumnListView extends PLA_AbsListView {
	private static final int COLUMN_COUNT = 2;
	private final ScrollView mScrollView;
	private final LinearLayout mColumns;
	private final LinearLayout mFooters;
	/** The row views in adapter order, then the footers. */
	private final List<View> mItems = new ArrayList<View>();
	private final List<View> mFooterViews = new ArrayList<View>();
	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillColumns();
		}

		@Override
		public void onInvalidated() {
			fillColumns();
		}
	};

	private final Runnable mIdle = new Runnable() {
		@Override
		public void run() {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(MultiColumnListView.this, OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
	};

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScrollView = new ScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				reportScroll();
				removeCallbacks(mIdle);
				postDelayed(mIdle, 100);
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN && mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(MultiColumnListView.this,
							OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				}
				return super.onTouchEvent(ev);
			}
		};
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		mColumns = new LinearLayout(context);
		mColumns.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COLUMN_COUNT; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			mColumns.addView(column, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		mFooters = new LinearLayout(context);
		mFooters.setOrientation(LinearLayout.VERTICAL);
		content.addView(mColumns, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content.addView(mFooters, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mScrollView.addView(content, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mScrollView);
	}

	/** A view below the rows; a tap on it is reported with id -1. */
	public void addFooterView(final View v) {
		mFooterViews.add(v);
		mFooters.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				performItemClick(v, mItems.indexOf(v), -1);
			}
		});
		fillColumns();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillColumns();
	}

	/** Builds the row views anew and deals them to the columns. */
	private void fillColumns() {
		mItems.clear();
		int[] heights = new int[COLUMN_COUNT];
		for (int c = 0; c < COLUMN_COUNT; c++) {
			((ViewGroup) mColumns.getChildAt(c)).removeAllViews();
		}
		int width = getWidth() > 0 ? getWidth() / COLUMN_COUNT : 0;
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			int shortest = 0;
			for (int c = 1; c < COLUMN_COUNT; c++) {
				if (heights[c] < heights[shortest]) {
					shortest = c;
				}
			}
			ViewGroup column = (ViewGroup) mColumns.getChildAt(shortest);
			final View item = mAdapter.getView(i, null, column);
			final int position = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(item, position, mAdapter.getItemId(position));
				}
			});
			column.addView(item);
			if (width > 0) {
				item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				heights[shortest] += item.getMeasuredHeight();
			} else {
				heights[shortest] += 1;
			}
			mItems.add(item);
		}
		mItems.addAll(mFooterViews);
		requestLayout();
	}

	/** Tells the scroll listener which items lie in the visible part. */
	private void reportScroll() {
		if (mOnScrollListener == null) {
			return;
		}
		int top = mScrollView.getScrollY();
		int bottom = top + mScrollView.getHeight();
		int first = -1;
		int last = -1;
		for (int i = 0; i < mItems.size(); i++) {
			View item = mItems.get(i);
			if (item.getVisibility() == View.GONE) {
				continue;
			}
			int itemTop = offsetInContent(item);
			if (itemTop < bottom && itemTop + item.getHeight() > top) {
				if (first == -1 || i < first) {
					first = i;
				}
				last = Math.max(last, i);
			}
		}
		if (first == -1) {
			mOnScrollListener.onScroll(this, 0, 0, mItems.size());
		} else {
			mOnScrollListener.onScroll(this, first, last - first + 1, mItems.size());
		}
	}

	private int offsetInContent(View item) {
		int y = 0;
		View v = item;
		while (v != null && v != mScrollView) {
			y += v.getTop();
			v = (View) v.getParent();
		}
		return y;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			post(new Runnable() {
				@Override
				public void run() {
					fillColumns();
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mScrollView.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(resolveSize(mScrollView.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(mScrollView.getMeasuredHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mScrollView.layout(0, 0, r - l, b - t);
		reportScroll();
	}
}

package com.jf.component.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.R;

/**
 * ListView with a pull-down-to-refresh header and a "load more" footer. The header is list row 0,
 * so a clicked position is one more than the adapter's id.
 */
public class XListView extends ListView {

	/** Pull distance (px) that starts a refresh or a load. */
	private final int mTrigger;
	private final TextView mHeaderView;
	private final TextView mFooterView;
	private IXListViewListener mListener;
	private boolean mEnablePullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mDownY = -1;
	private String mRefreshTime;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTrigger = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// The header row wraps the text, whose own height is the pulled distance.
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setMinHeight(mTrigger * 3 / 4);
		mFooterView.setText(R.string.xlistview_footer_loadmore);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Shows the "load more" footer and lets a pull up at the end of the list load the next page. */
	public void setPullLoadEnable(boolean enable) {
		if (enable == mEnablePullLoad) {
			return;
		}
		mEnablePullLoad = enable;
		if (enable) {
			addFooterView(mFooterView, null, false);
		} else {
			removeFooterView(mFooterView);
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText(R.string.xlistview_footer_loadmore);
	}

	/** The "last updated" time shown in the header. */
	public void setRefreshTime(String time) {
		mRefreshTime = time;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY == -1) {
				mDownY = ev.getRawY();
			}
			float delta = ev.getRawY() - mDownY;
			if (!mRefreshing && getFirstVisiblePosition() == 0 && delta > 0) {
				setHeaderHeight((int) (delta / 2));
				setHeaderText(delta / 2 >= mTrigger ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			}
			break;
		default:
			float pulled = mDownY == -1 ? 0 : ev.getRawY() - mDownY;
			mDownY = -1;
			if (!mRefreshing && getFirstVisiblePosition() == 0 && pulled > 0) {
				if (pulled / 2 >= mTrigger && mListener != null) {
					mRefreshing = true;
					setHeaderHeight(mTrigger);
					setHeaderText(R.string.xlistview_header_hint_loading);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			} else if (mEnablePullLoad && -pulled >= mTrigger && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (mLoading || mListener == null) {
			return;
		}
		mLoading = true;
		mFooterView.setText(R.string.xlistview_header_hint_loading);
		mListener.onLoadMore();
	}

	private void setHeaderText(int resId) {
		String text = getContext().getString(resId);
		if (mRefreshTime != null) {
			text += "\n" + getContext().getString(R.string.xlistview_header_last_time, mRefreshTime);
		}
		mHeaderView.setText(text);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}
}

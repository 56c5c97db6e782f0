package com.jf.zoomscroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Scroll view whose header grows while the page is pulled down at its top and springs back on
 * release. The children of this view in the layout become the scrolled content; the first is the
 * header, and the first ImageView in it is the picture that zooms.
 */
public class PullToZoomScrollViewEx extends LinearLayout implements IPullToZoom<ScrollView> {
	private final ScrollView mRootView;
	private final LinearLayout mContent;
	private View mHeaderView;
	private View mZoomView;
	private int mHeaderHeight;
	private float mDownY = -1;
	private boolean mZooming;

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRootView = new ScrollView(context) {
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				return pullToZoom(ev) || super.onTouchEvent(ev);
			}
		};
		mContent = new LinearLayout(context);
		mContent.setOrientation(VERTICAL);
		mRootView.addView(mContent, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children from the layout move into the scroll view.
		while (getChildCount() > 0) {
			View child = getChildAt(0);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			removeViewAt(0);
			mContent.addView(child, lp instanceof LinearLayout.LayoutParams ? lp : new LinearLayout.LayoutParams(lp));
		}
		addView(mRootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (mContent.getChildCount() > 0) {
			mHeaderView = mContent.getChildAt(0);
			mZoomView = findImage(mHeaderView);
		}
	}

	private static View findImage(View view) {
		if (view instanceof ImageView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View image = findImage(group.getChildAt(i));
				if (image != null) {
					return image;
				}
			}
		}
		return null;
	}

	/** Size of the header at rest. */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
		mHeaderHeight = layoutParams.height;
		if (mHeaderView != null) {
			mHeaderView.setLayoutParams(layoutParams);
		}
	}

	/** Grows the header by half the pulled distance; true while a pull is handled here. */
	private boolean pullToZoom(MotionEvent ev) {
		if (mHeaderView == null || mHeaderHeight <= 0) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mDownY == -1) {
				mDownY = ev.getRawY();
			}
			float delta = ev.getRawY() - mDownY;
			if (mRootView.getScrollY() == 0 && delta > 0) {
				mZooming = true;
				setHeaderHeight(mHeaderHeight + (int) (delta / 2));
				return true;
			}
			return false;
		default:
			mDownY = -1;
			if (mZooming) {
				mZooming = false;
				setHeaderHeight(mHeaderHeight);
				return true;
			}
			return false;
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public ScrollView getRootView() {
		return mRootView;
	}

	@Override
	public View getHeaderView() {
		return mHeaderView;
	}

	@Override
	public View getZoomView() {
		return mZoomView;
	}

	/** This view takes no styled attributes: header and zoom view come from its children. */
	@Override
	public void handleStyledAttributes(TypedArray typedArray) {
	}

	@Override
	public boolean isParallax() {
		return false;
	}

	@Override
	public boolean isHideHeader() {
		return mHeaderView == null || mHeaderView.getVisibility() == View.GONE;
	}

	@Override
	public boolean isPullToZoomEnabled() {
		return true;
	}

	@Override
	public boolean isZooming() {
		return mZooming;
	}
}

package com.jf.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tab strip above a ViewPager: its children (declared in the layout) are the tabs. A tap on a tab
 * shows its page, and a line under the tabs follows the pager while it scrolls.
 */
public class ViewPagerIndicator extends LinearLayout {
	private final Paint mPaint = new Paint();
	private final int mLineHeight;
	private int mPosition;
	private float mOffset;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLineHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.rgb(0x33, 0x99, 0xe5));
		setWillNotDraw(false);
	}

	/** Binds the tabs to pager and shows page pos. */
	public void setViewPager(final ViewPager pager, int pos) {
		for (int i = 0; i < getChildCount(); i++) {
			final int page = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
		}
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mPosition = position;
				mOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		pager.setCurrentItem(pos);
		select(pos);
	}

	private void select(int position) {
		mPosition = position;
		mOffset = 0;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() == 0) {
			return;
		}
		float tabWidth = (float) getWidth() / getChildCount();
		float left = tabWidth * (mPosition + mOffset);
		canvas.drawRect(left, getHeight() - mLineHeight, left + tabWidth, getHeight(), mPaint);
	}
}

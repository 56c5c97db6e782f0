package com.norneren.client.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 不需要获得焦点也能滚动的跑马灯文字
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context) {
		super(context);
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}

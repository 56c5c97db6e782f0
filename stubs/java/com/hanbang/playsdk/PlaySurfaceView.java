// A plain stand-in for Hanbang's player SDK (com.hanbang.playsdk): the surface the video is shown on.
package com.hanbang.playsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class PlaySurfaceView extends SurfaceView {

	public PlaySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

// A small working replacement for xUtils' BitmapUtils: display hands the picture on to the served
// Universal Image Loader.
package com.lidroid.xutils;

import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {

	public void display(View container, String uri, BitmapDisplayConfig config) {
		if (container instanceof ImageView) {
			ImageLoader.getInstance().displayImage(uri, (ImageView) container);
		}
	}
}

package com.norneren.client.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * 图片加载参数和圆形图片的处理
 */
public class ImageUtil {

	/**
	 * @param displayer 为null时按原样显示
	 * @param defaultImageRes 加载中、地址为空和加载失败时显示的图片,0为不显示
	 */
	public static DisplayImageOptions initImageOptions(BitmapDisplayer displayer, int defaultImageRes) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
		if (defaultImageRes != 0) {
			builder.showImageOnLoading(defaultImageRes).showImageForEmptyUri(defaultImageRes)
					.showImageOnFail(defaultImageRes);
		}
		if (displayer != null) {
			builder.displayer(displayer);
		}
		return builder.build();
	}

	/**
	 * 取图片中间的正方形裁成圆形
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return toRoundBitmap(bitmap, size);
	}

	private static Bitmap toRoundBitmap(Bitmap bitmap, int size) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF dst = new RectF(0, 0, size, size);
		canvas.drawOval(dst, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), dst, paint);
		return output;
	}

	/**
	 * 把头像裁成直径为radius的圆,画在定位图标的(offset, offset)处
	 */
	public static Bitmap mergeBitmap(Bitmap background, Bitmap photo, int radius, int offset) {
		Bitmap output = background.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(toRoundBitmap(photo, radius), offset, offset, null);
		return output;
	}
}

package com.norneren.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 把相机或相册的图片缩小到指定的宽高以内,另存为jpg
 */
public class ImageCompress {

	private static final String TAG = "ImageCompress";
	private static final int QUALITY = 80;

	/**
	 * 返回缩小后的图片,读取失败时返回null
	 */
	public Bitmap compressFromUri(Context context, CompressOptions options) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decode(context, options.uri, opts);
			int width = opts.outWidth;
			int height = opts.outHeight;
			if (width <= 0 || height <= 0) {
				LogUtil.d(TAG, "can not read " + options.uri);
				return null;
			}

			int sample = 1;
			while (width / (sample * 2) >= options.maxWidth && height / (sample * 2) >= options.maxHeight) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bitmap = decode(context, options.uri, opts);

			float scale = Math.min((float) options.maxWidth / bitmap.getWidth(),
					(float) options.maxHeight / bitmap.getHeight());
			if (scale < 1) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
						Math.round(bitmap.getHeight() * scale), true);
			}

			FileOutputStream out = new FileOutputStream(options.destFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.close();
			return bitmap;
		} catch (Exception e) {
			LogUtil.d(TAG, "compress error", e);
			return null;
		}
	}

	private Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts) throws Exception {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	public static class CompressOptions {
		public Uri uri;
		public File destFile;
		public int maxWidth;
		public int maxHeight;
	}
}

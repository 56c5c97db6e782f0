package net.sourceforge.simcpux;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 裁剪头像用的图片工具
 */
public class LemiBitmapUtil {

	/** 裁剪结果的最大字节数，结果要放进Intent */
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * 读取图片，按2的倍数缩小到不超过maxPixels个像素
	 */
	public static Bitmap loadBitmap(int maxPixels, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxPixels) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 压缩成JPEG，质量逐步降低直到不超过MAX_BYTES
	 */
	public static byte[] revitionImageSize(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > MAX_BYTES && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}
}

package com.jf.component;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur: a horizontal then a vertical running average over 2*radius+1
 * pixels, each colour channel apart.
 */
public class FastBlur {

	/**
	 * Returns the blurred bitmap: sentBitmap itself when canReuseInBitmap is true and it is
	 * mutable, else a blurred copy. A radius below 1 leaves the picture as it is.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		blurPass(pix, tmp, w, h, 1, w, radius);
		blurPass(tmp, pix, h, w, w, 1, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages along lines of length len (step between pixels), one line per count (lineStep
	 * between line starts); the window is clamped at the edges.
	 */
	private static void blurPass(int[] in, int[] out, int len, int count, int step, int lineStep, int radius) {
		for (int line = 0; line < count; line++) {
			int start = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				int from = Math.max(0, i - radius);
				int to = Math.min(len - 1, i + radius);
				for (int k = from; k <= to; k++) {
					int c = in[start + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}

package cc.leme.jf.client.photo.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.norneren.client.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files of the camera and album flow.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";
	/** The folder of taken and reduced pictures, ending with a separator. */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/jf-mixin/photo/";
	/** Longest side of a reduced picture. */
	private static final int SMALL_SIZE = 1280;

	static void makeDir() {
		File dir = new File(SDPATH);
		if (!dir.exists() && !dir.mkdirs()) {
			LogUtil.d(TAG, "cannot make " + SDPATH);
		}
	}

	/** Saves bm as JPEG under SDPATH + picName + ".jpg". */
	public static void saveBitmap(Bitmap bm, String picName) {
		makeDir();
		File f = new File(SDPATH, picName + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			LogUtil.d(TAG, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.d(TAG, e);
				}
			}
		}
	}

	/** The picture at filePath, decoded at a reduced size (longest side about SMALL_SIZE). */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= SMALL_SIZE) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static void deleteTempFile(String path) {
		File file = new File(path);
		if (file.exists() && !file.delete()) {
			LogUtil.d(TAG, "cannot delete " + path);
		}
	}

	/** Lets the media scanner add the picture to the system gallery. */
	public static void galleryAddPic(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	/**
	 * Size of a file, or of all files in a folder: sizeType 1 in bytes, 2 in KB, 3 in MB, else
	 * in GB.
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		long size = sizeOf(new File(filePath));
		switch (sizeType) {
		case 1:
			return size;
		case 2:
			return size / 1024.0;
		case 3:
			return size / 1048576.0;
		default:
			return size / 1073741824.0;
		}
	}

	private static long sizeOf(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += sizeOf(f);
			}
		}
		return size;
	}
}

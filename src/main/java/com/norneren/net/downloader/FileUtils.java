package com.norneren.net.downloader;

import com.norneren.client.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡上的文件读写
 */
public class FileUtils {

	private static final String TAG = FileUtils.class.getSimpleName();

	public boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * 把输入流写到path目录下的fileName,目录不存在时创建。失败返回null。
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (IOException e) {
			LogUtil.d(TAG, "write " + file + " error", e);
			file.delete();
			return null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					LogUtil.d(TAG, e);
				}
			}
		}
		return file;
	}
}

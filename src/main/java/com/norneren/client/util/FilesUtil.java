package com.norneren.client.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 读写应用私有目录下的文本文件
 */
public class FilesUtil {

	public static void writeFiles(Context context, String fileName, String content, int mode) throws IOException {
		FileOutputStream out = context.openFileOutput(fileName, mode);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static String readFiles(Context context, String fileName) throws IOException {
		FileInputStream in = context.openFileInput(fileName);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return outputStream.toString("UTF-8");
	}
}

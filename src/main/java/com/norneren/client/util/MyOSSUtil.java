package com.norneren.client.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把本地文件上传到图片服务器的objectKey下,上传后的地址为 IMAGE_HOST + objectKey。
 * 上传在后台线程进行。调用方先调用uploadToOSS再设置回调,回调属于刚开始的那次上传,
 * 每次上传的结果只通知一次;设置回调时上传已结束,则立即通知。
 */
public class MyOSSUtil {

	private static final String TAG = "MyOSSUtil";

	private static final String IMAGE_HOST = "http://img.app.example/";

	/**
	 * 最近一次开始的上传
	 */
	private Upload lastUpload;

	public MyOSSUtil(Context context) {
	}

	public void setCallBack(UploadCallBack callBack) {
		Upload upload;
		synchronized (this) {
			upload = lastUpload;
			if (upload == null || upload.callBack != null) {
				return;
			}
			upload.callBack = callBack;
			if (upload.result == null) {
				return;
			}
		}
		upload.notifyResult();
	}

	public void uploadToOSS(final String objectKey, final String uploadFilePath) {
		final Upload upload = new Upload();
		synchronized (this) {
			lastUpload = upload;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = upload.upload(objectKey, uploadFilePath);
				synchronized (MyOSSUtil.this) {
					upload.result = result;
					if (upload.callBack == null) {
						return;
					}
				}
				upload.notifyResult();
			}
		}).start();
	}

	private class Upload {
		private UploadCallBack callBack;
		/**
		 * 上传结束前为null
		 */
		private Boolean result;

		private void notifyResult() {
			if (result) {
				callBack.onSuccess();
			} else {
				callBack.onFailure();
			}
		}

		private void onProgress(long current, long total) {
			UploadCallBack cb;
			synchronized (MyOSSUtil.this) {
				cb = callBack;
			}
			if (cb != null) {
				cb.onProgress(current, total);
			}
		}

		private boolean upload(String objectKey, String uploadFilePath) {
			File file = new File(uploadFilePath);
			HttpURLConnection conn = null;
			try {
				long total = file.length();
				InputStream in = new FileInputStream(file);
				conn = (HttpURLConnection) new URL(IMAGE_HOST + objectKey).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				conn.setDoOutput(true);
				conn.setRequestMethod("PUT");
				conn.setRequestProperty("Content-Type", "image/jpeg");
				conn.setFixedLengthStreamingMode((int) total);
				OutputStream out = conn.getOutputStream();
				try {
					byte[] buffer = new byte[8192];
					long current = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						current += len;
						onProgress(current, total);
					}
				} finally {
					in.close();
					out.close();
				}
				int code = conn.getResponseCode();
				LogUtil.d(TAG, "upload " + objectKey + " http " + code);
				return code >= 200 && code < 300;
			} catch (Exception e) {
				LogUtil.d(TAG, "upload " + objectKey + " error", e);
				return false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	public interface UploadCallBack {

		void onProgress(long currentSize, long totalSize);

		void onSuccess();

		void onFailure();
	}
}

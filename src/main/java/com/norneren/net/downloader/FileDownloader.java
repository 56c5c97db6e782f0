package com.norneren.net.downloader;

import android.content.Context;

import com.norneren.client.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到fileSaveDir/fileName。服务器支持分段时用threadNum个线程各下载一段,
 * 否则用一个线程。先写入临时文件,下载完成后再改名,所以目标文件存在即表示已下载完整。
 */
public class FileDownloader {

	private static final String TAG = FileDownloader.class.getSimpleName();

	private String downloadUrl;
	private File saveFile;
	private int threadNum;
	/**
	 * 文件大小,服务器没有给出时为-1
	 */
	private int fileSize = -1;
	private boolean acceptRanges = false;
	private int downloadSize = 0;

	public FileDownloader(Context context, String downloadUrl, String fileSaveDir, String fileName, int threadNum) {
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		File dir = new File(fileSaveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		saveFile = new File(dir, fileName);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("HEAD");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fileSize = conn.getContentLength();
				acceptRanges = "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"));
			}
		} catch (IOException e) {
			LogUtil.d(TAG, "get size of " + downloadUrl + " error", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 下载文件,每下载一块报告已下载的总字节数,文件完整保存后报告文件大小。返回文件大小。
	 */
	public int download(final DownloadProgressListener listener) throws Exception {
		final File tmpFile = new File(saveFile.getPath() + ".tmp");
		tmpFile.delete();
		if (fileSize > 0 && acceptRanges && threadNum > 1) {
			RandomAccessFile raf = new RandomAccessFile(tmpFile, "rw");
			raf.setLength(fileSize);
			raf.close();
			int block = (fileSize + threadNum - 1) / threadNum;
			Thread[] threads = new Thread[threadNum];
			final Exception[] errors = new Exception[threadNum];
			for (int i = 0; i < threadNum; i++) {
				final int index = i;
				final int start = i * block;
				final int end = Math.min(start + block, fileSize) - 1;
				threads[i] = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							downloadPart(tmpFile, start, end, listener);
						} catch (Exception e) {
							errors[index] = e;
						}
					}
				});
				threads[i].start();
			}
			for (int i = 0; i < threadNum; i++) {
				threads[i].join();
			}
			for (Exception e : errors) {
				if (e != null) {
					throw e;
				}
			}
		} else {
			downloadPart(tmpFile, 0, -1, listener);
		}
		if (!tmpFile.renameTo(saveFile)) {
			throw new IOException("rename " + tmpFile + " failed");
		}
		if (fileSize <= 0) {
			fileSize = (int) saveFile.length();
		}
		listener.onDownloadSize(fileSize);
		return fileSize;
	}

	/**
	 * 下载start到end(含)的字节写到文件的相同位置;end为-1时下载整个文件
	 */
	private void downloadPart(File file, int start, int end, DownloadProgressListener listener) throws IOException {
		if (end >= 0 && end < start) {
			return;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (end >= 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		}
		RandomAccessFile raf = null;
		try {
			int code = conn.getResponseCode();
			int expected = end >= 0 ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK;
			if (code != expected) {
				throw new IOException("download " + downloadUrl + " http " + code);
			}
			InputStream in = conn.getInputStream();
			raf = new RandomAccessFile(file, "rw");
			raf.seek(start);
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				int size = append(len);
				// 下载完整的大小在改名后才报告
				if (size < fileSize) {
					listener.onDownloadSize(size);
				}
			}
			in.close();
		} finally {
			if (raf != null) {
				raf.close();
			}
			conn.disconnect();
		}
	}

	private synchronized int append(int len) {
		downloadSize += len;
		return downloadSize;
	}
}

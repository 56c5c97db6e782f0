/*
 * Downloads a list of remote files into one directory, starting one new thread per file, and
 * reports progress, failure and completion through DownloadStateListener. startDownload picks the
 * route by file type: ".jpg" goes through downloadBitmap, which streams the body into a file named
 * by createFilePath. Other types go through FileDownloader with its progress callback, but only
 * once setContext has supplied a Context. Each finished file calls statDownloadNum, which counts
 * completions under a static lock and calls onFinish when the count reaches the list size.
 * downloadmp3 and getInputStreamFromUrl are standalone helpers.
 */
package com.norneren.net.downloader;

import android.content.Context;
import android.util.Log;

import cc.leme.jf.client.model.FileInfo;

import com.norneren.client.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class DownloadService {

	private static String TAG = DownloadService.class.getSimpleName();

	DownloadStateListener listener;

	private static final String CACHE_FILENAME_PREFIX = "";
	/**
	 * Buffer size in bytes (8 * 1024 * 10 = 81920), used for both the input and output buffers in
	 * downloadBitmap.
	 */
	public static final int IO_BUFFER_SIZE = 8 * 1024 * 10;

	private static ExecutorService SINGLE_TASK_EXECUTOR = null;

	private static ExecutorService LIMITED_TASK_EXECUTOR = null;

	private static final ExecutorService FULL_TASK_EXECUTOR = null;

	private String downloadPath;

	private List<FileInfo> fileInfos;

	private Context context;

	/**
	 * Number of files finished so far; only statDownloadNum changes it, and it compares it against
	 * fileInfos.size().
	 */
	private int size = 0;

	/**
	 * Static, so one monitor is shared by every DownloadService instance, even though each
	 * instance keeps its own count.
	 */
	private static Object lock = new Object();
	private String fileType = "";
	private int fileSize = 0;
	private int currentDownfileSize = 0;

	static {
		// Static initializers run in source order, so this block runs before DEFAULT_TASK_EXECUTOR
		// is assigned and that field receives this single-thread pool rather than null.
		LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(1);

	}
	private static final ExecutorService DEFAULT_TASK_EXECUTOR = LIMITED_TASK_EXECUTOR;

	public DownloadService(String downloadPath, List<FileInfo> fileInfos, DownloadStateListener listener) {
		super();
		this.downloadPath = downloadPath;
		this.fileInfos = fileInfos;
		this.listener = listener;
	}

	public void setDefaultExecutor() {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Must be called after setContext for non-".jpg" types; with no context those files are
	 * neither downloaded nor counted.
	 */
	public void startDownload(final String fileType) {
		File downloadDirectory = new File(downloadPath);
		if (!downloadDirectory.exists()) {
			downloadDirectory.mkdirs();
		}

		// With an empty list the loop below does nothing, so this is the only place onFinish can
		// fire in that case.
		if (fileInfos.size() == 0) {
			listener.onFinish();
		}
		LogUtil.d(TAG, "listURL:" + fileInfos.toString());
		for (final FileInfo fileInfo : fileInfos) {
			try {
				new Thread(new Runnable() {

					@Override
					public void run() {

						if (".jpg".equals(fileType)) {
							downloadBitmap(fileInfo.url, fileInfo.name);
						} else if (".jpg".equals(fileType) || context == null) {

						} else {
							// The file size is fetched before the transfer starts, so every
							// progress report can be paired with the same total.
							final FileDownloader loader = new FileDownloader(context, fileInfo.url, downloadPath,
									fileInfo.name, 3);
							final int maxSize = loader.getFileSize();
							try {
								loader.download(new DownloadProgressListener() {
									@Override
									public void onDownloadSize(int size) {
										listener.onDownloadSize(size, maxSize);
										// Reaching the total counts the file as done. A file that
										// throws goes to onFailed without being counted, so
										// onFinish fires only if every file completes.
										if (size >= maxSize) {
											statDownloadNum();
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								listener.onFailed();
							}
						}
					}
				}).start();
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
				LogUtil.d(TAG, "thread pool rejected error");
				listener.onFailed();
			} catch (Exception e) {
				e.printStackTrace();
				listener.onFailed();
			}
		}
	}

	/**
	 * 下载MP3文件
	 * 
	 */
	public int downloadmp3(String mp3Url, String mp3Path, String file_name) {
		// Result codes: 1 if the target already exists, 0 after a successful write, -1 if the
		// write returned null or an IOException occurred. The path is built as mp3Path +
		// file_name, so mp3Path must end with a separator.
		int result = -1;
		try {
			FileUtils fileUtils = new FileUtils();
			if (fileUtils.isFileExist(mp3Path + file_name)) {
				LogUtil.d(TAG, "download file is exist");
				result = 1;
			} else {

				URL url = new URL(mp3Url);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				InputStream input = conn.getInputStream();

				File resultFile = fileUtils.write2SDFromInput(mp3Path, file_name, input);
				if (resultFile == null) {
					LogUtil.d(TAG, "file write to sd error.");
				} else {
					input.close();
					conn.disconnect();
					result = 0;
				}
			}
		} catch (IOException e) {
			LogUtil.d(TAG, "error:" + e.toString());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 从Url地址获取文件流
	 */
	public InputStream getInputStreamFromUrl(String urlString) throws MalformedURLException, IOException {
		// The caller owns the returned stream and must close it; the connection is not
		// disconnected here.
		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setRequestMethod("GET");
		urlConnection.connect();
		InputStream inputStream = urlConnection.getInputStream();
		return inputStream;
	}

	private File downloadBitmap(String urlString, String imgName) {
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		String fileName = imgName;
		final File cacheFile = new File(createFilePath(new File(downloadPath), fileName));
		try {
			// The empty file is created before connecting, so a failed request can leave a
			// zero-length file behind.
			if (!cacheFile.exists()) {
				cacheFile.createNewFile();
			}
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			final InputStream in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
			out = new BufferedOutputStream(new FileOutputStream(cacheFile), IO_BUFFER_SIZE);
			int b;
			// Reads one byte per call; the BufferedInputStream keeps this from becoming one
			// network read per byte.
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			statDownloadNum();
		} catch (final IOException e) {
			LogUtil.d(TAG, "download " + urlString + " error");
			listener.onFailed();
			return null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
					LogUtil.d(TAG, "Error in downloadBitmap - " + e);
				}
			}
		}
		return cacheFile;
	}

	/**
	 * Removes every '*' from the key, then URL-encodes it as UTF-8; for example "a b*.jpg" becomes
	 * "a+b.jpg". If UTF-8 is reported unsupported, it falls back to the raw key.
	 */
	public static String createFilePath(File cacheDir, String key) {
		try {
			final String currentCahceDir = cacheDir.getAbsolutePath();
			final String cacheKey = key;
			return currentCahceDir + File.separator + CACHE_FILENAME_PREFIX + URLEncoder.encode(cacheKey.replace("*", ""), "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			Log.e(TAG, "createFilePath - " + e);
		}
		return cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + key;
	}

	/**
	 * Runs on the download threads. The exact equality means onFinish fires once, on the
	 * completion that makes the count equal the list size, and it is called while the static lock
	 * is still held.
	 */
	private void statDownloadNum() {
		synchronized (lock) {
			size++;
			if (size == fileInfos.size()) {
				LogUtil.d(TAG, "download finished total " + size);
				DEFAULT_TASK_EXECUTOR.shutdownNow();
				listener.onFinish();
			}
		}
	}

	public interface DownloadStateListener {

		public void onFinish();

		public void onFailed();

		/**
		 * Called only on the FileDownloader route, with the reported size and the total fetched
		 * before the transfer.
		 */
		public void onDownloadSize(int downnum, int total);
	}
}

package com.norneren.net.downloader;

/**
 * 下载进度,size为已下载的总字节数
 */
public interface DownloadProgressListener {

	public void onDownloadSize(int size);
}

package com.norneren.client.util;

import cc.leme.jf.client.model.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 批量下载图片到downloadPath,每项的imgUrl下载后存为imgName。
 * 由com.norneren.net.downloader.DownloadService完成下载。
 */
public class DownloadService {

	private com.norneren.net.downloader.DownloadService service;

	public DownloadService(String downloadPath, List<HashMap<String, String>> photoUrlList,
			final DownloadStateListener listener) {
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		for (HashMap<String, String> photo : photoUrlList) {
			fileInfos.add(new FileInfo(photo.get("imgName"), photo.get("imgUrl")));
		}
		service = new com.norneren.net.downloader.DownloadService(downloadPath, fileInfos,
				new com.norneren.net.downloader.DownloadService.DownloadStateListener() {
					@Override
					public void onFinish() {
						listener.onFinish();
					}

					@Override
					public void onFailed() {
						listener.onFailed();
					}

					@Override
					public void onDownloadSize(int downnum, int total) {
					}
				});
	}

	public void startDownload() {
		service.startDownload(".jpg");
	}

	public interface DownloadStateListener {

		void onFinish();

		void onFailed();
	}
}

package com.dradevik.net.downloader;

/**
 * Progress of an UpdateDownloadManager download, reported from its worker thread.
 */
public interface DownloadListener {
	/** 已下载的字节数 (累计) */
	void onDownloadSize(int size);

	void onDownloadFinish();

	void onDownloadFailure();

	/** 文件总大小，在进度之前报告一次 */
	void onGetFileSize(int fileSize);
}

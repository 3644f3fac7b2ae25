package com.dradevik.net.downloader;

import android.content.Context;
import android.net.Uri;

import com.dradevik.net.HttpClientFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 下载更新包: fetches the URL into saveDir/fileNameOf(url) on its own thread.
 */
public class UpdateDownloadManager {

	private DownloadListener mListener;
	private String mUrl;
	private File mSaveDir;

	public UpdateDownloadManager(Context appContext, DownloadListener listener, String url, File saveDir) {
		mListener = listener;
		mUrl = url;
		mSaveDir = saveDir;
	}

	/**
	 * The name the package is saved under: the last segment of the URL's path, or "update.apk"
	 * when it has none. The update screens are given the same name to install.
	 */
	public static String fileNameOf(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null || name.length() == 0 || name.startsWith(".")) {
			return "update.apk";
		}
		return name;
	}

	/**
	 * Returns at once. The listener hears onGetFileSize, then onDownloadSize as the bytes come in,
	 * then onDownloadFinish; any failure (including a missing size) ends with onDownloadFailure.
	 */
	public void download() {
		new Thread() {
			@Override
			public void run() {
				File file = null;
				try {
					HttpResponse response = HttpClientFactory.getHttpClient().execute(new HttpGet(mUrl.trim()));
					HttpEntity entity = response.getEntity();
					int fileSize = (int) entity.getContentLength();
					if (response.getStatusLine().getStatusCode() != 200 || fileSize <= 0) {
						EntityUtils.consume(entity);
						throw new IOException("download failed: " + response.getStatusLine());
					}
					mListener.onGetFileSize(fileSize);
					mSaveDir.mkdirs();
					file = new File(mSaveDir, fileNameOf(mUrl));
					int downloadSize = 0;
					InputStream is = entity.getContent();
					try {
						FileOutputStream fos = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[8192];
							int len;
							while ((len = is.read(buffer)) != -1) {
								fos.write(buffer, 0, len);
								downloadSize += len;
								mListener.onDownloadSize(downloadSize);
							}
						} finally {
							fos.close();
						}
					} finally {
						is.close();
					}
					if (downloadSize != fileSize) {
						throw new IOException("incomplete: " + downloadSize + "/" + fileSize);
					}
					mListener.onDownloadFinish();
				} catch (Exception e) {
					e.printStackTrace();
					if (file != null) {
						file.delete();
					}
					mListener.onDownloadFailure();
				}
			}
		}.start();
	}
}

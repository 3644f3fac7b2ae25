/*
 * Implements DownloadListener for its own UpdateDownloadManager. The worker thread reports the
 * total size, then the running byte count, then the end. Each report that touches views is posted
 * to the UI thread. Both finishing and failing close the activity.
 */
package com.dradevik.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevik.net.downloader.DownloadListener;
import com.dradevik.net.downloader.UpdateDownloadManager;

import java.io.File;

/**
 * Downloads the new APK into the app's files folder, showing the percentage in the given bar and
 * text, then hands the file to the package installer.
 */
public class AutoUpdateAPK implements DownloadListener {

	private Activity mActivity;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private String mApkUrl;
	private int mFileSize;

	public AutoUpdateAPK(Activity activity, ProgressBar progressBar, TextView progressText, String apkUrl) {
		mActivity = activity;
		mProgressBar = progressBar;
		mProgressText = progressText;
		mApkUrl = apkUrl;
	}

	public void doAutoUpdate() {
		// A maximum of 100 makes the bar's progress the same number as the percent text.
		mProgressBar.setMax(100);
		new UpdateDownloadManager(mActivity.getApplicationContext(), this, mApkUrl, mActivity.getFilesDir()).download();
	}

	@Override
	public void onGetFileSize(int fileSize) {
		mFileSize = fileSize;
	}

	@Override
	public void onDownloadSize(int size) {
		// onGetFileSize has already set a positive total before any progress arrives. The long
		// math keeps size*100 from overflowing past about 21 MB; 5,000,000 of 20,000,000 bytes
		// gives 25.
		final int percent = (int) (size * 100L / mFileSize);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setProgress(percent);
				mProgressText.setText(percent + "%");
			}
		});
	}

	@Override
	public void onDownloadFinish() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The file is found again by the same fileNameOf rule and folder that the download
				// used.
				File file = new File(mActivity.getFilesDir(), UpdateDownloadManager.fileNameOf(mApkUrl));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				mActivity.startActivity(intent);
				mActivity.finish();
			}
		});
	}

	@Override
	public void onDownloadFailure() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, "下载失败", Toast.LENGTH_LONG).show();
				mActivity.finish();
			}
		});
	}
}

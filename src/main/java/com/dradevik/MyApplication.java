package com.dradevik;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dradevik.activity.UpdateActivity;
import com.dradevik.entity.Upgrade;
import com.dradevik.manager.RemotePictureManager;
import com.dradevik.manager.UpdateManager;
import com.dradevik.net.Apn;
import com.dradevik.net.downloader.UpdateDownloadManager;
import com.dradevik.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	private static MyApplication self;

	/** 共用的图片加载器及显示选项 */
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;

	/** activities recorded by push() and quit by exit() */
	private List<Activity> mActivities = new ArrayList<Activity>();
	private RemotePictureManager mRemotePictureManager;
	private boolean mDownloading = false;

	/**
	 * Answers of UpdateManager: a forced (1002) or offered (1003) update opens UpdateActivity;
	 * 1005 (none needed) does nothing. The forced flag is the answer's own (1003 wins over 1002).
	 * The answer names no version, size or change log: the package's file name stands for the new
	 * version (UpdateActivity also keys its resume check on it).
	 */
	private Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DradeVikConstants.CODE_FORCE_UPDATE || msg.what == DradeVikConstants.CODE_MANUAL_UPDATE) {
				Upgrade upgrade = (Upgrade) msg.obj;
				String name = UpdateDownloadManager.fileNameOf(upgrade.url);
				Intent intent = new Intent(MyApplication.this, UpdateActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(DradeVikConstants.APK_FORCE_UPDATE, "1".equals(upgrade.isForce));
				intent.putExtra(DradeVikConstants.APK_UPDATE_URL, upgrade.url);
				intent.putExtra(DradeVikConstants.APK_APP_NAME, name);
				intent.putExtra(DradeVikConstants.APK_APP_VERSION, name);
				intent.putExtra(DradeVikConstants.APK_APP_OLD_VERSION, Apn.version);
				intent.putExtra(DradeVikConstants.APK_UPDATE_DESCRIBE, "");
				intent.putExtra(DradeVikConstants.APK_APP_SIZE, "");
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		self = this;
		try {
			Apn.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 设备信息 (运营商, IMEI, IMSI ...) 存入 httphead, 随每个请求的 Cookie 发送
		new Tools().setHttpHeader(this);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
	}

	public static MyApplication getSelf() {
		return self;
	}

	public void push(Activity activity) {
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	public void pull(Activity activity) {
		mActivities.remove(activity);
	}

	/**
	 * Quits the app: finishes every recorded activity and tells every other BaseActivity to close.
	 */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		mActivities.clear();
		Intent intent = new Intent(DradeVikConstants.INTENT_ACTION_EXIT_APP);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	public UpdateManager getUpdateManager() {
		return new UpdateManager(mUpdateHandler);
	}

	public RemotePictureManager getRemoteResourceManager() {
		if (mRemotePictureManager == null) {
			mRemotePictureManager = new RemotePictureManager(this);
		}
		return mRemotePictureManager;
	}

	public boolean isDownloading() {
		return mDownloading;
	}

	public void setDownloading(boolean downloading) {
		mDownloading = downloading;
	}
}

/*
 * Shows an image fetched by URL through the application's shared picture manager, with a default
 * resource shown while it loads or when it fails. setImage looks the URL up in the manager's
 * cache: on a hit it shows the bitmap at once, on a miss it shows the default and waits. One
 * static observer turns each finished request into an app-local broadcast. Each view with a
 * pending load keeps a receiver registered that matches the URL against its own and then reads the
 * bitmap from the cache. Detach removes that receiver, and attach restarts a load left pending.
 */
package com.dradevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dradevik.MyApplication;
import com.dradevik.manager.RemotePictureManager;
import com.dradevik.utils.ImageUtils;
import com.dradevik.utils.StringUtils;
import com.dradevik.utils.UtilsLog;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class RemoteImageView extends ImageView {

	private static final String MSG_BUNDLE_NAME = "MSG_BUNDLE_NAME";
	private static final String MSG_IMAGE_URL = "MSG_IMAGE_URL";
	private static final String MSG_IMAGE_SUCCESS = "MSG_IMAGE_SUCCESS";
	private static final String MSG_TOKEN = "MSG_TOKEN";
	/**
	 * Random per process. The receiver drops any broadcast whose bundle lacks this value, so it
	 * acts only on broadcasts sent by the observer below.
	 */
	private static final String mToken = UUID.randomUUID().toString();
	private static String mAction = "com.soufun.org.ImageRefresh";

	private static RemotePictureManager mPictureManager = null;
	private static RemoteResourceManagerObserver mObserver = null;

	static {
		// Runs once when the class loads, so every instance shares one manager and one observer.
		mPictureManager = MyApplication.getSelf().getRemoteResourceManager();
		mObserver = new RemoteResourceManagerObserver();
		mPictureManager.addObserver(mObserver);
	}

	private RemoteImageView mSelf = null;
	private Context mContext = null;
	private String mCurrentImageURL = null;

	/**
	 * Only SUCCESS and LOADING are ever tested, so a view in FAILED or NULL reloads on the next
	 * setImage with the same URL.
	 */
	private enum imageLoadingStatus {
		SUCCESS(1), FAILED(0), LOADING(2), NULL(-1);
		private int status;

		private imageLoadingStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		public static boolean isSuccess(int status) {
			return status == SUCCESS.status;
		}

		public static boolean isLoading(int status) {
			return status == LOADING.status;
		}
	}

	private imageLoadingStatus mCurrentImageStatus = imageLoadingStatus.NULL;
	private int mDefaultImageId = 0;
	private float mRoundPx = 6;
	private boolean mIsRounded = false;
	private BroadcastReceiverWrapper mReceiver = null;

	/**
	 * Listens for the broadcast carrying the loaded image for this view's
	 * current URL.
	 */
	private class BroadcastReceiverWrapper {
		/**
		 * Registered only while a load is pending; removed after a result, on a cache hit and on
		 * detach, and registered again when the view is reattached with its load pending.
		 */
		private Context ct = null;
		private boolean isRegistered = false;
		private IntentFilter filter = null;

		private BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle mData = intent.getBundleExtra(MSG_BUNDLE_NAME);
				if (mData == null || !mToken.equals(mData.getString(MSG_TOKEN))) {
					return;
				}
				// Every registered view receives every broadcast, so results for other URLs are
				// ignored here and the receiver stays registered.
				if (mData.getString(MSG_IMAGE_URL).equals(mCurrentImageURL)) {
					if (mData.getBoolean(MSG_IMAGE_SUCCESS)) {
						// The bitmap comes from the picture cache: the broadcast can't carry a photo
						Bitmap im = getPicture(mCurrentImageURL);
						if (mIsRounded) {
							im = ImageUtils.getRoundedCornerBitmap(im, mRoundPx);
						}
						mSelf.setImageBitmap(im);
						mCurrentImageStatus = imageLoadingStatus.SUCCESS;
					} else {
						mSelf.setImageResource(mDefaultImageId);
						mCurrentImageStatus = imageLoadingStatus.FAILED;
					}
					unRegisterAction();
				}
			}
		};

		public BroadcastReceiverWrapper(Context c) {
			ct = c;
			registerAction();
		}

		public void registerAction() {
			// Repeated calls register only once, guarded by isRegistered, and the filter is built
			// on first use.
			if (!isRegistered) {
				if (filter == null) {
					filter = new IntentFilter();
					filter.addAction(mAction);
				}
				ct.registerReceiver(receiver, filter);
				isRegistered = true;
			}
		}

		public void unRegisterAction() {
			// Exceptions from unregistering are swallowed, and a receiver that is already removed
			// is left alone.
			try {
				if (isRegistered && receiver != null) {
					ct.unregisterReceiver(receiver);
					isRegistered = false;
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Forwards finished downloads from the picture manager as broadcasts, without the bitmap, which
	 * the picture manager has cached.
	 */
	private static class RemoteResourceManagerObserver implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			RemotePictureManager.Request request = (RemotePictureManager.Request) data;
			Bundle mData = new Bundle();
			mData.putString(MSG_IMAGE_URL, request.url);
			mData.putBoolean(MSG_IMAGE_SUCCESS, request.success);
			mData.putString(MSG_TOKEN, mToken);
			Intent intent = new Intent();
			intent.setAction(mAction);
			// Limiting the broadcast to this application's package keeps it from reaching other
			// apps.
			intent.setPackage(MyApplication.getSelf().getPackageName());
			intent.putExtra(MSG_BUNDLE_NAME, mData);
			MyApplication.getSelf().sendBroadcast(intent);
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A load pending at detach starts again: the receiver was removed and the result may be lost
		if (mReceiver != null && !mReceiver.isRegistered && imageLoadingStatus.isLoading(mCurrentImageStatus.getStatus())) {
			// Resetting to NULL makes setImage's guard treat the same URL as needing a reload.
			mCurrentImageStatus = imageLoadingStatus.NULL;
			setImage(mCurrentImageURL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mReceiver != null)
			mReceiver.unRegisterAction();
		super.onDetachedFromWindow();
	}

	public RemoteImageView(Context context) {
		super(context);
		mContext = context;
		mSelf = this;
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mSelf = this;
	}

	private Bitmap getPicture(String url) {
		return mPictureManager.getPicture(url);
	}

	public void setIsRounded(boolean isRounded) {
		mIsRounded = isRounded;
	}

	public void setImage(String url, int defaultImage, float roundPx) {
		UtilsLog.i("url", url + "");
		if (!StringUtils.isNullOrEmpty(url)) {
			// Loads only for a new URL, or for the same URL in FAILED or NULL state. For example,
			// calling setImage twice with one URL while the first call is LOADING does nothing the
			// second time.
			if (mCurrentImageURL == null || !url.contentEquals(mCurrentImageURL) || (!imageLoadingStatus.isSuccess(mCurrentImageStatus.getStatus()) && !imageLoadingStatus.isLoading(mCurrentImageStatus.getStatus()))) {
				mCurrentImageURL = url;
				// The receiver is registered before the cache lookup and is removed again on a
				// hit.
				if(mReceiver == null)
					mReceiver = new BroadcastReceiverWrapper(mContext);
				else
					mReceiver.registerAction();
				mDefaultImageId = defaultImage;
				// A radius of zero or less keeps the previous one, which starts at 6.
				if (roundPx > 0)
					mRoundPx = roundPx;
				Bitmap im = getPicture(url);
				if (im != null) {
					if (mIsRounded)
						im = ImageUtils.getRoundedCornerBitmap(im, mRoundPx);
					setImageBitmap(im);
					mCurrentImageStatus = imageLoadingStatus.SUCCESS;
					mReceiver.unRegisterAction();
				} else {
					// On a miss the default resource stays until a broadcast for this URL arrives.
					setImageResource(defaultImage);
					mCurrentImageStatus = imageLoadingStatus.LOADING;
				}
			}
		}
	}

	public void setImage(String url, int defaultImage) {
		// Reuses the stored radius. The one-argument form below also reuses the last default
		// image.
		setImage(url, defaultImage, mRoundPx);
	}

	public void setImage(String url) {
		setImage(url, mDefaultImageId, mRoundPx);
	}
}

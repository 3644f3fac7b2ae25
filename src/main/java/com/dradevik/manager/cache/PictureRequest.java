/*
 * Runs on a PictureCache pool thread. It fetches the bytes, decodes them, caches the picture and
 * then calls the listener on that same thread.
 */
package com.dradevik.manager.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dradevik.utils.Tools;

/**
 * One queued picture download of PictureCache: fetches the URL, caches the picture and tells the
 * listener.
 */
public class PictureRequest implements Runnable {

	public interface ILoadImageListener {
		void onGetPictureSuccessed(String picUrl, Bitmap image);

		void onGetPictureFail(String picUrl);
	}

	private PictureCache mCache;
	private ILoadImageListener mListener;
	private int mType;
	private String mUrl;

	PictureRequest(PictureCache cache, ILoadImageListener listener, int type, String url) {
		mCache = cache;
		mListener = listener;
		mType = type;
		mUrl = url;
	}

	@Override
	public void run() {
		byte[] data = Tools.getImage(mUrl);
		// Null bytes and bytes that do not decode to a bitmap both end as a failure, and nothing
		// is cached.
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			mListener.onGetPictureFail(mUrl);
			return;
		}
		// The pool gets the bitmap before the disk write. A failed disk write is only logged, and
		// the listener still hears success.
		mCache.writeImageToPool(mUrl, mType, bitmap);
		try {
			mCache.writeImageToDisk(mUrl, mType, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mListener.onGetPictureSuccessed(mUrl, bitmap);
	}
}

/*
 * Looks up pictures first in the memory pool, then in the disk cache, and only then queues a
 * download. The download writes back to both caches. The memory pool and the disk file are both
 * keyed on the pair (size type, URL), so the same URL at another size is a separate entry.
 * getInstance keeps one cache bound to the application context, which PictureRequest workers write
 * into.
 */
package com.dradevik.manager.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.LruCache;

import com.dradevik.DradeVikConstants;
import com.dradevik.manager.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片缓存: a memory pool, a disk cache under DradeVikConstants.PIC_DIR and a small download queue.
 * Pictures are kept per URL and size type (DradeVikConstants.PIC_SIZE_*).
 */
public class PictureCache {

	private static PictureCache instance;

	private Context mContext;
	private LruCache<String, Bitmap> mPool;
	private ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	private PictureCache(Context context) {
		mContext = context.getApplicationContext();
		// The budget is an eighth of the heap limit in bytes, since sizeOf counts bytes; a 256 MB
		// limit gives a 32 MB pool.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mPool = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per row times rows is the bitmap's pixel memory, so the pool evicts by
				// memory rather than by count.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized PictureCache getInstance(Context context) {
		if (instance == null) {
			instance = new PictureCache(context);
		}
		return instance;
	}

	private static String keyOf(String url, int type) {
		// Prefixing the type makes the same URL at two sizes two entries, for example "1_" and
		// "2_" before the URL.
		return type + "_" + url;
	}

	/** The disk file: the type and the MD5 of the URL. */
	private static File fileOf(String url, int type) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// The hex of the digest read as a positive number drops leading zero digits, so names
			// vary in length; the type prefix again separates the sizes.
			return new File(DradeVikConstants.PIC_DIR, type + "_" + new BigInteger(1, digest).toString(16));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public Bitmap getPicture(String url, int type) {
		return mPool.get(keyOf(url, type));
	}

	public void writeImageToPool(String url, int type, Bitmap bitmap) {
		mPool.put(keyOf(url, type), bitmap);
	}

	public Bitmap getImageFromDisk(String url, int type) throws IOException {
		File file = fileOf(url, type);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public void writeImageToDisk(String url, int type, byte[] data) throws IOException {
		File file = fileOf(url, type);
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
		// CacheManager.ensureDiskCapacity is given the folder after every write, once the new file
		// is closed.
		new CacheManager().ensureDiskCapacity(DradeVikConstants.PIC_DIR);
	}

	/**
	 * The active network's ConnectivityManager type (0 is mobile), -1 when offline.
	 */
	public int getActiveNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}

	/**
	 * The cached picture (memory, then disk), or null: then it is downloaded in the background and
	 * the listener hears the result.
	 */
	public Bitmap getPicture(PictureRequest.ILoadImageListener listener, int type, String url) {
		Bitmap bitmap = getPicture(url, type);
		if (bitmap == null) {
			try {
				bitmap = getImageFromDisk(url, type);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				writeImageToPool(url, type, bitmap);
			} else {
				// On a miss in both caches it returns null at once. The request runs on one of
				// three pool threads, and the listener is called on that thread, not on the UI
				// thread.
				mExecutor.execute(new PictureRequest(this, listener, type, url));
			}
		}
		return bitmap;
	}
}

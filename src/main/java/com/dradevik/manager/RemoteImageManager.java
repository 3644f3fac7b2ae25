/*
 * Loads remote images into ImageViews from a memory pool, a disk cache or, failing both, a
 * background download. download picks a size type from the URL's file name and checks
 * PictureCache's pool, then its disk store, before forceDownload starts a BitmapDownloaderTask. A
 * DownloadedBitmap placeholder set as the view's drawable ties the view to its task. This lets a
 * later request cancel a task for another URL, and lets a finished task show its bitmap only if
 * the view still holds its placeholder. computeSampleSize derives a BitmapFactory sample size from
 * pixel and side limits.
 */
package com.dradevik.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dradevik.DradeVikConstants;
import com.dradevik.manager.cache.PictureCache;
import com.dradevik.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 远程图片异步下载类
 *
 */
public class RemoteImageManager {

  private static final String LOG_TAG = "PictrueManager";
  private static final int CONNECT_TIMEOUT = 1000 * 10;// 10s
  private static final int READ_TIMEOUT = 1000 * 5;// 5s
  private static final int SMALL_SIZE = 128;// 128x128
  private static final int MIDDLE_SIZE = 300;// 300x300
  private PictureCache cache = null;// 图片管理器
  private Context mContext;

  public RemoteImageManager(Context mContext) {
    super();
    this.mContext = mContext;
    cache = PictureCache.getInstance(mContext);
  }

  public RemoteImageManager() {
    super();
  }

  public void download(String url, ImageView imageView) {
    // -1000 marks that no placeholder image is wanted.
    download(url, imageView, -1000);
  }

  public void download(String url, ImageView imageView, int defaultResId) {
    if (url == null || StringUtils.isNullOrEmpty(url.trim())) {
      return;
    }
    if (url.trim().startsWith("http://")) {
      Bitmap bitmap = null;
      Bitmap bitmapBg = null;
      int picType = DradeVikConstants.PIC_SIZE_LARGE;
      // The size token is the file name after the last '/', up to its last '.' if it has one, cut
      // at the first '_'. For example ".../200x150_a.jpg" gives "200x150", width 200.
      String size = url.substring(url.lastIndexOf("/") + 1);
      if (size.contains(".")) {
        size = size.substring(0, size.lastIndexOf("."));
      }
      if (size.contains("_")) {
        size = size.split("_")[0];
      }
      String[] sizes = size.split("x");
      if (sizes.length > 1) {
        try {
          int width = Integer.parseInt(sizes[0]);
          // Width 128 or less gives small and width 300 or more gives middle, while widths 129 to
          // 299 keep large; e.g. 200 stays large.
          if (SMALL_SIZE >= width) {
            picType = DradeVikConstants.PIC_SIZE_SMALL;
          } else if (SMALL_SIZE < width && width >= MIDDLE_SIZE) {
            picType = DradeVikConstants.PIC_SIZE_MIDDLE;
          }
        } catch (NumberFormatException e) {
          // file name carries no size, keep the default type
        }
      }
      if (defaultResId != -1000) {
        bitmapBg = BitmapFactory.decodeResource(mContext.getResources(), defaultResId);
      }

      bitmap = getBitmapFromCache(url, picType);

      if (bitmap != null) {// 内存缓存存在,直接加载
        cache.writeImageToPool(url, picType, bitmap);
        // Cancels a running task for another URL on this view before the cached bitmap is shown.
        cancelPotentialDownload(url, imageView);
        imageView.setImageBitmap(bitmap);
      } else {
        try {
          bitmap = cache.getImageFromDisk(url, picType);
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (bitmap != null) {// 硬盘缓存存在,直接加载
          cache.writeImageToPool(url, picType, bitmap);
          cancelPotentialDownload(url, imageView);
          imageView.setImageBitmap(bitmap);
        } else {// 硬盘缓存不存在,要再次下载
          forceDownload(url, imageView, bitmapBg, picType);
        }
      }
    }
  }

  private void forceDownload(String url, ImageView imageView, Bitmap bitmapBg, int picType) {

    if (url == null) {
      imageView.setImageDrawable(null);
      return;
    }

    // Returns false when this view already has a task for the same URL, so no second download
    // starts.
    if (cancelPotentialDownload(url, imageView)) {
      BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, picType);
      DownloadedBitmap downloadedDrawable = new DownloadedBitmap(task, bitmapBg);
      // The placeholder must be the view's drawable before execute, because
      // cancelPotentialDownload and onPostExecute find the task through it.
      imageView.setImageDrawable(downloadedDrawable);
      task.execute(url);
    }
  }

  /**
   * Returns true when a new download may start: either no task is attached, or the attached one
   * was for another or unknown URL and has been cancelled.
   */
  private static boolean cancelPotentialDownload(String url, ImageView imageView) {
    BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

    if (bitmapDownloaderTask != null) {
      String bitmapUrl = bitmapDownloaderTask.url;
      if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
        bitmapDownloaderTask.cancel(true);
      } else {

        // The same URL is already being downloaded.
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the task attached through a DownloadedBitmap drawable; a null view, any other drawable
   * or a collected task reference gives null.
   */
  private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
    if (imageView != null) {
      Drawable drawable = imageView.getDrawable();
      if (drawable instanceof DownloadedBitmap) {
        DownloadedBitmap downloadedDrawable = (DownloadedBitmap) drawable;
        return downloadedDrawable.getBitmapDownloaderTask();
      }
    }
    return null;
  }

  /**
   * 从内存缓存中获取图片
   */
  private Bitmap getBitmapFromCache(String url, int type) {
    return cache.getPicture(url, type);
  }

  /**
   * 下载图片为byte
   * 
   * @param url
   * @return byte : 图片数据
   * @throws IOException
   */
  private byte[] getPicture(String url) throws IOException {
    HttpURLConnection conn= null;
    InputStream in = null;
    ByteArrayOutputStream out = null;
    Proxy proxy = Proxy.NO_PROXY;
    // A system proxy is used only when the cache reports network type 0 and a default proxy host
    // and port are set; otherwise the connection is direct.
    if (cache.getActiveNetworkType() == 0) {
      String hostIp = android.net.Proxy.getDefaultHost();
      int port = android.net.Proxy.getDefaultPort();
      if (hostIp != null && port != -1) {
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(hostIp, port));
      }
    }
    try {
      conn= (HttpURLConnection) new URL(url).openConnection(proxy);
      conn.setDoInput(true);
      conn.setConnectTimeout(CONNECT_TIMEOUT);
      conn.setReadTimeout(READ_TIMEOUT);
      conn.connect();
      // Any status other than 200 fails; the catch below wraps this and any other failure in an
      // IOException that keeps the cause.
      if (conn.getResponseCode() != 200) {
        throw new IOException("Response failed. code:" + conn.getResponseCode());
      }
      in = conn.getInputStream();
      // content length is -1 when the server does not send it
      int contentLength = conn.getContentLength();
      out = contentLength >= 0 ? new ByteArrayOutputStream(contentLength) : new ByteArrayOutputStream();
      byte[] buf = new byte[2048];
      int count = 0;
      while ((count = in.read(buf)) != -1) {
        out.write(buf, 0, count);
      }
      return out.toByteArray();
    } catch (Exception e) {
      throw new IOException("Response failed.", e);
    } finally {
      if (out != null) {
        out.close();
      }
      if (in != null)
        in.close();
    }
  }

  /**
   * The actual AsyncTask that will asynchronously download the image.
   */
  class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    private static final int IO_BUFFER_SIZE = 4 * 1024;
    private String url;
    /**
     * The view is held weakly so a pending download does not keep it alive; the reference may be
     * cleared by the time the task finishes.
     */
    private final WeakReference<ImageView> imageViewReference;
    private int picType;

    public BitmapDownloaderTask(ImageView imageView, int picType) {
      imageViewReference = new WeakReference<ImageView>(imageView);
      this.picType = picType;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
      // url is set only when the background work begins, so before that cancelPotentialDownload
      // sees null and treats it as another URL.
      url = params[0];
      Bitmap bitmap = null;
      byte[] data = null;
      try {
        data = getPicture(url);
        if (data != null) {
          bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
          // Only bytes that decode to a bitmap are written to disk; a failed disk write is printed
          // and the decoded bitmap is still returned.
          if (bitmap != null) {
            try {
              cache.writeImageToDisk(url, picType, data);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      if (isCancelled()) {
        bitmap = null;
      }

      // The bitmap is shown only if the view still exists and its drawable still points to this
      // task; a view reused for another URL, or given a cached bitmap since, is left alone.
      if (bitmap != null) {
        if (imageViewReference != null) {
          ImageView imageView = imageViewReference.get();
          BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
          if (this == bitmapDownloaderTask) {
            imageView.setImageBitmap(bitmap);
          }
        }
      }
    }

    public void copy(InputStream in, OutputStream out) throws IOException {
      byte[] b = new byte[IO_BUFFER_SIZE];
      int read;
      while ((read = in.read(b)) != -1) {
        out.write(b, 0, read);
      }
    }
  }

  static class DownloadedDrawable extends ColorDrawable {
    private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;
    final Drawable drawable;

    public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask, Drawable drawable) {
      super();
      this.drawable = drawable;
      bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
    }

    public BitmapDownloaderTask getBitmapDownloaderTask() {
      return bitmapDownloaderTaskReference.get();
    }
  }

  /**
   * Placeholder drawable that shows the optional default bitmap and links the view to its download
   * task, which it holds weakly.
   */
  static class DownloadedBitmap extends BitmapDrawable {
    private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

    public DownloadedBitmap(BitmapDownloaderTask bitmapDownloaderTask, Bitmap bitmap) {
      super(bitmap);
      bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
    }

    public BitmapDownloaderTask getBitmapDownloaderTask() {
      return bitmapDownloaderTaskReference.get();
    }
  }

  /**
   * Rounds the initial size up to a power of two when it is 8 or less, and up to a multiple of 8
   * above that; e.g. 3 gives 4, 5 gives 8 and 13 gives 16.
   */
  public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
    int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

    int roundedSize;
    if (initialSize <= 8) {
      roundedSize = 1;
      while (roundedSize < initialSize) {
        roundedSize <<= 1;
      }
    } else {
      roundedSize = (initialSize + 7) / 8 * 8;
    }

    return roundedSize;
  }

  //防止OOM
  private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
    // lowerBound keeps the pixel count at or under maxNumOfPixels and upperBound keeps both sides
    // at least minSideLength, with -1 meaning no limit; e.g. 4000x3000 with a maximum of 1,000,000
    // pixels gives ceil(sqrt(12)) = 4, and a minimum side of 500 gives an upper bound of min(8, 6)
    // = 6.
    double w = options.outWidth;
    double h = options.outHeight;
    int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
    int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),
        Math.floor(h / minSideLength));

    if (upperBound < lowerBound) {

      // return the larger one when there is no overlapping zone.
      return lowerBound;
    }

    // When both limits apply and the bounds overlap, the side limit wins: the example returns 6,
    // which computeSampleSize rounds up to 8.
    if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
      return 1;
    } else if (minSideLength == -1) {
      return lowerBound;
    } else {
      return upperBound;
    }
  }
}

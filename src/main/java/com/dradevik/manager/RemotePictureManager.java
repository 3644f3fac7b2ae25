/*
 * Adapts PictureCache's callback interface to java.util.Observable. getPicture asks the cache for
 * a small picture with this object as the listener. Each success or failure callback is wrapped in
 * a Request and passed to the registered observers.
 */
package com.dradevik.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.dradevik.DradeVikConstants;
import com.dradevik.manager.cache.PictureCache;
import com.dradevik.manager.cache.PictureRequest;

import java.util.Observable;

/**
 * 远程图片异步下载类
 * 
 */
public class RemotePictureManager extends Observable implements PictureRequest.ILoadImageListener {

  private Context mContext;
  private PictureCache picCache;

  public RemotePictureManager(Context mContext) {
    super();
    this.mContext = mContext;
    this.picCache = PictureCache.getInstance(mContext);
  }

  public PictureCache getPicCache() {
    return picCache;
  }

  public Bitmap getPicture(String picUrl) {
    return picCache.getPicture(this, DradeVikConstants.PIC_SIZE_SMALL, picUrl);
  }

  @Override
  public void onGetPictureSuccessed(String picUrl, Bitmap image) {
    Request req = new Request(picUrl);
    req.success = true;
    req.image = image;
    notifyObservers(req);
  }

  @Override
  public void onGetPictureFail(String picUrl) {
    Request req = new Request(picUrl);
    req.success = false;
    notifyObservers(req);
  }

  @Override
  public void notifyObservers(Object data) {
    setChanged();
    super.notifyObservers(data);
  }

  public static class Request {
    public String url;
    public boolean success = true;
    public Bitmap image = null;

    public Request(String url) {
      this.url = url;
    }

    /**
     * Requests are equal when their URLs are equal, whatever their success flag or image, which
     * matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
      Request req = (Request) o;
      return url.equals(req.url);
    }

    @Override
    public int hashCode() {
      return url.hashCode();
    }

  }

}

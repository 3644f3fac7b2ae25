/*
 * Runs start-up work on background threads. initFile keeps the handler and starts two threads: one
 * fills Apn.APP_COMPANY from the bundled company.txt asset or from a copy on storage, and the
 * other sends message 2 to the handler. getInstance lazily creates and caches the DB instance.
 */
package com.dradevik.manager;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.dradevik.db.DB;
import com.dradevik.net.Apn;
import com.dradevik.utils.StringUtils;
import com.dradevik.utils.Utils;

import java.io.File;
import java.io.FileInputStream;

public class DradeVikInit {
  private Context mContext;
  private Handler mHandler;
  private DB instance;

  public DradeVikInit(Context context) {
    mContext = context;
  }

  public void initFile(Handler handler) {

    // Must be set before initCitys starts its thread, which reads mHandler.
    mHandler = handler;
    getCompany();
    initCitys();
  }

  public DB getInstance() {
    if (instance == null) {
      instance = DB.getInstance(mContext);
    }
    return instance;
  }

  /**
   * 获取公司
   */
  private void getCompany() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String dir;

          // Uses the external storage folder when storage is mounted, otherwise the app cache
          // directory.
          if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/soufun/pinggu/").toString();
          } else {
            dir = new StringBuilder(mContext.getCacheDir().getAbsolutePath()).append("/").toString();
          }
          String name = "company.txt";
          try {
            Apn.APP_COMPANY = StringUtils.getContentByString(mContext.getAssets().open(name)).trim();
          } catch (Exception ex) {
          }

          File file = new File(new StringBuilder(dir).append("/").append(name).toString());

          if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
          }
          // With a usable asset value (non-empty and not "-10000"), Utils.retrieveApkFromAssets is
          // called with the file name and directory; otherwise the value is read back from the
          // stored file, at most 1024 bytes decoded as UTF-8.
          if (!StringUtils.isNullOrEmpty(Apn.APP_COMPANY) && !"-10000".equals(Apn.APP_COMPANY)) {
            Utils.retrieveApkFromAssets(name, dir, mContext);
          } else if (file.exists()) {
            byte[] temp = new byte[1024];
            FileInputStream fis = new FileInputStream(file);
            fis.read(temp);
            fis.close();
            Apn.APP_COMPANY = new String(temp, "UTF-8").trim();
          }
        } catch (Exception ex) {
        }
      }
    }).start();
  }

  //初始化城市
  private void initCitys() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        mHandler.obtainMessage(2).sendToTarget();
      }
    }).start();
  }
}

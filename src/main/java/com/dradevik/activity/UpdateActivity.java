/*
 * Shows an app-update prompt built from intent extras, downloads the new APK when the user agrees,
 * and hands the finished file to InstallActivity. handleIntent builds the prompt once, and its
 * upgrade button calls doUpdate. doUpdate checks SharedPreferences and the file on disk through
 * verificateDownload, then either starts UpdateDownloadManager or reports the download as already
 * finished. The downloader answers through the DownloadListener callbacks, which only update
 * fields and post message codes to handler, so all view changes happen on the handler's thread. A
 * forced update also shows a non-cancelable progress dialog, and both modes run a thread that
 * refreshes a progress notification every second from haveDownloadSize.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevik.R;
import com.dradevik.net.downloader.DownloadListener;
import com.dradevik.net.downloader.UpdateDownloadManager;
import com.dradevik.view.DradeVikDialog;

import java.io.File;

// 应用更新
public class UpdateActivity extends BaseActivity implements DownloadListener ,DialogInterface.OnDismissListener{
	
	/**
	 * Holds the download record under the keys FileSize, Downloaded, app_name and app_version;
	 * verificateDownload reads it to decide whether an existing APK is complete.
	 */
	private SharedPreferences preferences;
	
	private NotificationManager mNotificationManager;
	
	private TextView tv_old_version ;
	private TextView tv_update_version;
	private TextView tv_update_describe;
	
	/**
	 * Created once per activity instance; while it is non-null, handleIntent ignores the extras of
	 * later intents.
	 */
	private Dialog dialog;
	
	/**
	 * 下载对话框 (强制升级)
	 **/
	private DradeVikDialog progressDialog = null;

	/**
	 * 显示下载大小
	 **/
	private TextView update_size;
	
	private TextView update_size_describe;
	
	/**
	 * 更新进度条
	 **/
	private ProgressBar pb_update;
	
	public static final String DOWNLOAD = "正在下载…";

	public static final String ERROR_MESSAGE = "下载失败";
	
	private String mAppVersion;

	private String mAppOldVersion;
	
	private String mAppUpdateDescribe;
    
	private boolean mForceUpdate;

	private String mUpdateUrl;
	
	//保存数据
	static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/tudi/res";
	
	/**
	 * Set by MSG_ON_ERROR; the notification thread polls it to end its loop and show the error
	 * text.
	 */
	private boolean downFailure = false;
	
	/**
	 * apk的名称
	 **/
	private String mAppName = "update.apk";

	// 总的文件大小
	private long mAppSize;
	
	private Thread th;
    
	/**
	 * Set by either button of the optional prompt so onDismiss finishes the activity; a forced
	 * update leaves it false, so the activity stays open for the progress dialog.
	 */
	private boolean finished =false;
	
	/**
	 * Codes posted by sendMsg from the listener callbacks and handled in handler.
	 */
	static final int MSG_INIT_PROGRESS = 0;
    static final int MSG_ON_ERROR = -1;
    static final int MSG_UPDATE_PROGRESS = 1;
    static final int MSG_FINISH_TASK = 2;

	//下载进度
	private long mDownloadedSize;
	
	
	/**
	 * Download progress as a percentage, written on the handler's thread and read by the
	 * notification thread.
	 */
	private int haveDownloadSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the prompt is built here; preferences are first read when an upgrade button calls
		// doUpdate, after onCreate has assigned them.
		handleIntent(getIntent());
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    preferences = getApplication().getSharedPreferences("updateProgress", MODE_PRIVATE);
	    // Replaces the external-storage default, so downloads, the completeness check and the
	    // install intent all use the internal files directory.
	    DOWNLOAD_PATH = getFilesDir().getAbsolutePath();
	}
	
	/**
	 * Returns true only when free space is strictly larger than requiredKb; e.g. 1000 free blocks
	 * of 4096 bytes give 4000 KB, so a request for 4000 returns false. The product is computed in
	 * long so large volumes don't overflow int.
	 */
	public static boolean checkSDCardCapacity(int requiredKb){
		boolean ret = true;
	       
	    File pathFile = Environment.getExternalStorageDirectory();
	    StatFs statfs = new StatFs(pathFile.getPath());
      
	    long blockSize = statfs.getBlockSize();
	    long availableBlocks = statfs.getAvailableBlocks();
	    long availableKb = (availableBlocks*blockSize)/1024;
	    if (availableKb> requiredKb){
	    	ret = true;
	    }else{
	    	ret = false;
	       }
		 return ret;
	}
	 /**
	  * Posts a progress notification and starts a thread that refreshes it every second; nothing
	  * happens if progress is already at 99 or more.
	  */
	 private void setNotify(int icon, int iconLevel, String tickerText, Intent intent) {  
		
		 if(haveDownloadSize < 99){
		        Intent clickIntent = new Intent(); // 点击通知后的响应Intent
		        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, clickIntent, 0); 
		        Notification notification = new Notification();  
		        //设置图标  
		        notification.icon = icon;  
		        notification.tickerText = tickerText;  
		        final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notify_item);  
		        contentView.setProgressBar(R.id.progressbar_updown, 100, haveDownloadSize, false);  
		        notification.contentView = contentView;  
		        notification.contentIntent = contentIntent;  
		        mNotificationManager.notify(R.layout.notify_item, notification);  
		       
		        th = new Thread(){
			 		
		 			@Override
		 			public void run() {
		 				// Keeps refreshing until progress reaches 99 or a failure is flagged,
		 				// reading fields that the handler's thread writes.
		 				while(haveDownloadSize < 99 && !downFailure){
		 					contentView.setTextViewText(R.id.updatebar_tip, DOWNLOAD);  
				 	        contentView.setTextViewText(R.id.update_size, haveDownloadSize+"%");  
				 	        contentView.setProgressBar(R.id.progressbar_updown, 100, haveDownloadSize, false);  
				 	        mNotificationManager.notify(R.layout.notify_item, notification);  
				 		        
				 	        try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			 	        }
		 				// On failure the notification stays with the error text; otherwise all of
		 				// the app's notifications are removed.
		 				if(downFailure){
		 					contentView.setTextViewText(R.id.updatebar_tip, ERROR_MESSAGE);  
		 					mNotificationManager.notify(R.layout.notify_item, notification); 
						}else{
			 				mNotificationManager.cancelAll();
						}
		 			}
		 		};
		 		th.start();
		 }
	    }
	
	/**
	 * Stores the new percentage, capped at mAppSize.
	 */
	private void setDownLoadProgress(int progress){
		if(progress > mAppSize){
			 haveDownloadSize = (int)mAppSize;
		}else{
			haveDownloadSize = progress;
		}
	}
	
	private void cancelNotify(){
		mNotificationManager.cancelAll();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
		// Resets the progress count; the prompt itself is kept, because handleIntent skips
		// rebuilding while dialog exists.
		mDownloadedSize=0;
	}

	/**
	 * Reads the update extras and builds the prompt only on the first call; the app_size extra is
	 * shown as text and not used for the download.
	 */
	private void handleIntent(Intent intent){
		if(dialog == null){
			//是否强制更新
			mForceUpdate = intent.getBooleanExtra("force_update", false);
			//更新地址
			mUpdateUrl = intent.getStringExtra("update_url");
			//更新应用名称
			mAppName = fileNameOf(intent.getStringExtra("app_name"));
			//所更新的应用版本
			mAppVersion = intent.getStringExtra("app_version");
			mAppOldVersion = intent.getStringExtra("app_old_version");
			//更新描述
			mAppUpdateDescribe = intent.getStringExtra("update_describe");
			DradeVikDialog.Builder hintDialog = new DradeVikDialog.Builder(this);
			View update_dialog = LayoutInflater.from(this).inflate(R.layout.update_dialog_item, null);
			hintDialog.setContentView(update_dialog);
			tv_old_version = (TextView) update_dialog.findViewById(R.id.tv_old_version);
			tv_old_version.setText(getString(R.string.old_version)+mAppOldVersion);
			tv_update_version = (TextView) update_dialog.findViewById(R.id.tv_update_version);
			tv_update_version.setText(getString(R.string.new_version)+mAppVersion+"   "+getString(R.string.new_version_size)
					+intent.getStringExtra("app_size"));
			tv_update_describe = (TextView) update_dialog.findViewById(R.id.tv_update_describe);
			tv_update_describe.setText(getString(R.string.new_version_describe)+mAppUpdateDescribe);
			// A forced update offers only the upgrade button, which dismisses the prompt before
			// doUpdate and leaves finished false, so the activity survives the dismissal.
			if(mForceUpdate){
				hintDialog.setTitle(R.string.new_version_force_update);
				hintDialog.setPositiveButton(R.string.dialog_upgrade, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doUpdate();
					}
				});
			} else {
				// Both optional buttons set finished, so the dismissal that follows closes the
				// activity.
				hintDialog.setTitle(getString(R.string.new_version_update));
				hintDialog.setPositiveButton(R.string.dialog_upgrade, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doUpdate();
						dialog.dismiss();
						 finished = true;
					}
				});
				hintDialog.setNegativeButton(R.string.dialog_cancel, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finished = true;
					}
				});
			}
			dialog = hintDialog.create();
			// The back key cannot dismiss the prompt, so it closes only through its buttons.
			dialog.setCancelable(false);
			dialog.show();
			dialog.setOnDismissListener(this);
		}
	}
	
	/**
	 * Keeps only the last path segment, so the APK path stays directly inside DOWNLOAD_PATH; e.g.
	 * "a/b/app.apk" gives "app.apk", while an empty name, "." or ".." falls back to "update.apk"
	 * and null stays null.
	 */
	private static String fileNameOf(String name) {
		if (name == null) {
			return null;
		}
		String base = new File(name).getName();
		if (base.length() == 0 || ".".equals(base) || "..".equals(base)) {
			return "update.apk";
		}
		return base;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(finished)
		finish();
	}
	
	/**
	 * 执行更新程序
	 */
	private void doUpdate() {
		// The application-wide flag allows one download at a time; this class clears it in
		// MSG_FINISH_TASK and MSG_ON_ERROR.
		if (!mApp.isDownloading()) {
			mApp.setDownloading(true);
			if(mForceUpdate){
				// A false result means a matching complete APK is already stored, so the download
				// is skipped and onDownloadFinish goes straight to installation.
				if(verificateDownload()){
					DradeVikDialog.Builder builder = new DradeVikDialog.Builder(this);
	        		progressDialog = builder.setTitle(R.string.downloading).setContentView(R.layout.update_processbar).create();
					update_size = (TextView) progressDialog.findViewById(R.id.update_size);
					update_size_describe = (TextView) progressDialog.findViewById(R.id.update_size_describe);
					pb_update = (ProgressBar) progressDialog.findViewById(R.id.pb_update);
					pb_update.setIndeterminate(false);
					// Starts the bar at the saved byte count; its maximum is set later in
					// MSG_INIT_PROGRESS, once the file size is known.
					pb_update.setProgress((int) mDownloadedSize);
					pb_update.incrementProgressBy(1);
					progressDialog.setCancelable(false);
					progressDialog.show();
					if (mUpdateUrl != null) {
						try {
							UpdateDownloadManager downloader = new UpdateDownloadManager(
									getApplicationContext(), this, mUpdateUrl, new File(
											DOWNLOAD_PATH));
							downloader.download();
						} catch (Exception e) {
							e.printStackTrace();
							// A failure to start the download takes the same path as a failure
							// reported by the downloader, clearing the saved record.
							onDownloadFailure();
						}
						setNotify(R.drawable.icon, 0, getString(R.string.begin_download), null);
					}
				} else {
					onDownloadFinish();
				}
            }else{
				// The optional mode reports progress only through the notification, with no
				// progress dialog.
				if(verificateDownload()){
					if (mUpdateUrl != null) {
						try {
							UpdateDownloadManager downloader = new UpdateDownloadManager(
									getApplicationContext(), this, mUpdateUrl, new File(
											 DOWNLOAD_PATH));
							downloader.download();
						} catch (Exception e) {
							e.printStackTrace();
							onDownloadFailure();
						}
						setNotify(R.drawable.icon, 0, getString(R.string.downloading), null);
					}
				}else{
					onDownloadFinish();
				}
			}
		}
	}

	private void sendMsg(int what)
    {
        // Callbacks may arrive off the UI thread, so they only post codes here.
        handler.sendMessage(handler.obtainMessage(what));
    }

	/**
	 * Bound to the thread that constructs the activity, so every view update below runs there.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MSG_INIT_PROGRESS:
					if (progressDialog != null) {
						pb_update.setMax((int) mAppSize);
						update_size.setText(haveDownloadSize + "%");
						update_size_describe.setText(mDownloadedSize+ "/" + mAppSize);
					}
					break;
				case MSG_UPDATE_PROGRESS:
					// Converts bytes to a percentage, e.g. 512000 of 2048000 bytes gives 25.
					setDownLoadProgress((int)(mDownloadedSize*100/mAppSize));
					if (progressDialog != null) {
						pb_update.setProgress((int) mDownloadedSize);
						update_size.setText(haveDownloadSize + "%");
						update_size_describe.setText(mDownloadedSize+ "/" + mAppSize);
					}
					break;
				case MSG_FINISH_TASK:
					mApp.setDownloading(false);
					cancelNotify();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// The installer receives the file name, the directory and the force flag; this
					// activity then finishes.
					Intent install = new Intent(UpdateActivity.this, InstallActivity.class);
					install.putExtra("apk_name",mAppName);
					install.putExtra("update_apk_path",DOWNLOAD_PATH);
					install.putExtra("force_update", mForceUpdate);
					startActivity(install);
					finish();
					break;
				case MSG_ON_ERROR:
					mApp.setDownloading(false);
					// Stops the notification loop; only the forced mode has a dialog, so only then
					// does the activity show a toast and finish here.
					downFailure = true;
					if (progressDialog != null) {
						progressDialog.dismiss();
						Toast.makeText(mContext, ERROR_MESSAGE, Toast.LENGTH_LONG).show();
						finish();
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDownloadSize(int size) {
		mDownloadedSize = size;
		sendMsg(MSG_UPDATE_PROGRESS);
	}
	
	@Override
	public void onDownloadFinish() {
		SharedPreferences.Editor share = preferences.edit();
		// The assignment also sets mDownloadedSize to mAppSize, so the stored Downloaded equals
		// FileSize, as verificateDownload requires before treating the file as complete.
		share.putLong("Downloaded", mDownloadedSize = mAppSize);
		share.commit();
		sendMsg(MSG_FINISH_TASK);
	}

	@Override
	public void onDownloadFailure() {
		// Clears the record so a partial file is never taken as complete; verificateDownload will
		// then delete it.
		SharedPreferences.Editor share = preferences.edit();
		share.putLong("Downloaded", 0);
		share.putLong("FileSize", 0);
		share.putString("app_name", null);
		share.putString("app_version", null);
		share.commit();
		sendMsg(MSG_ON_ERROR);
	}

	@Override
	public void onGetFileSize(int fileSize) {
		mAppSize = fileSize;
		// Records size, name and version only when no size is stored yet, so the first download's
		// record stays until a failure clears it.
		if(0==preferences.getLong("FileSize", 0)){
			SharedPreferences.Editor share = preferences.edit();
			share.putLong("FileSize", mAppSize);
			share.putString("app_name", mAppName);
			share.putString("app_version", mAppVersion);
			share.commit();
			
		}
		sendMsg(MSG_INIT_PROGRESS);
	}
	
	/**
	 * Loads the saved size and byte count into the fields, then returns false only when the file
	 * exists, its name and version match the record, and saved size, saved count and file length
	 * are equal, e.g. 2048000 for all three. Any other existing file is deleted and true is
	 * returned, so a fresh download starts.
	 */
	private boolean verificateDownload(){
		boolean flag = true;
		mAppSize= preferences.getLong("FileSize", 0);
		mDownloadedSize=preferences.getLong("Downloaded", 0);
		File apk = new File(DOWNLOAD_PATH + File.separator + mAppName);
		if (apk.exists()) {
			if (mAppName.equals(preferences.getString("app_name", "")) 
					&& mAppVersion.equals(preferences.getString("app_version", ""))
					&& mAppSize == mDownloadedSize
					&& mDownloadedSize==apk.length()) {
				flag = false;
			} else {
				apk.delete();
			}
		}
		return flag;
	}
	
}

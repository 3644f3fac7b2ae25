/*
 * Shows a prompt to install a downloaded update package; the folder, the file name and a forced
 * flag arrive as intent extras. The install button clears the saved download progress and hands
 * the file to the system package installer. For a forced update the dialog cannot be cancelled and
 * has no cancel button. onDismiss closes the activity when the update is optional or when the
 * cancel button was used.
 */
package com.dradevik.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.dradevik.R;
import com.dradevik.view.DradeVikDialog;

import java.io.File;

public class InstallActivity extends BaseActivity implements DialogInterface.OnDismissListener{
	private DradeVikDialog.Builder builder;
	private String DOWNLOAD_PATH;
	private String mAppName;
	private DradeVikDialog mDialog;
	/**
	 * Defaults to false when the force_update extra is missing.
	 */
	private boolean isForce = false;
	/**
	 * Set only by the cancel button, which exists only for an optional update.
	 */
	private boolean finished = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		DOWNLOAD_PATH = intent.getStringExtra("update_apk_path");
		mAppName = intent.getStringExtra("apk_name"); 
		isForce = intent.getBooleanExtra("force_update", false);
		builder=new DradeVikDialog.Builder(this);
		initInstallDialog(isForce);
	}
	private void initInstallDialog(boolean isForce){
		builder.setTitle(getString(R.string.update_tip));
		builder.setMessage(getString(R.string.downed_install));
		builder.setPositiveButton(getString(R.string.install), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both progress counters in the updateProgress preferences are reset to 0 before
				// installing; commit writes them synchronously.
				SharedPreferences mSharedPreferences = getApplication()
						.getSharedPreferences("updateProgress", MODE_PRIVATE);
				SharedPreferences.Editor edit = mSharedPreferences.edit();
				edit.putLong("FileSize", 0);
				edit.putLong("Downloaded",0);
				edit.commit();
				dialog.dismiss();
				// Example: the folder "dl" and the name "app.apk" give "dl" + File.separator +
				// "app.apk".
				installApk(DOWNLOAD_PATH + File.separator + mAppName);
				// finish is called here directly because, for a forced update, onDismiss does not
				// finish the activity.
				finish();
			} 
		});
		if(isForce){
			builder.setCancelable(false);
		}else{
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finished = true;
				}
			});
		}
		mDialog= builder.create();
		mDialog.show();
		// Registered right after show, so every later dismiss, from either button, reaches
		// onDismiss.
		mDialog.setOnDismissListener(this);
	}
	private void installApk(String path) {
		File file = new File(path);
		// A missing file is skipped without any message and no installer starts, but the click
		// handler still finishes the activity.
		if (file.exists()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			// Uri.fromFile gives a file URI, and FLAG_ACTIVITY_NEW_TASK starts the installer in
			// its own task.
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);
		}
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// For a forced update that was not cancelled, dismissal alone leaves the activity open;
		// the install path calls finish itself.
		if(finished || !isForce)
		    finish();
	}
}

/*
 * Shows a download screen for a new version. It fills the version layout with a message, reads the
 * package URL from the launching Intent, and passes that URL, the progress bar and the progress
 * text view to AutoUpdateAPK, then starts it with doAutoUpdate.
 */
package com.dradevik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradevik.R;
import com.dradevik.utils.AutoUpdateAPK;

public class CheckUpgradeActivity extends Activity {

	public static final String		GOOGLE_VOICE_TAG	= "googlevoice";
	public String					apkUrl				= null;
	public String					voice;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version);
		TextView vermsg = (TextView) findViewById(R.id.vermsg);
		vermsg.setText("检测到新版本 正在下载安装包...");

		// Null when the Intent carries no "url" extra; it is passed on unchanged.
		apkUrl = getIntent().getStringExtra("url");
		ProgressBar pbProgressBar = (ProgressBar) findViewById(R.id.progress);
		TextView tvProgressNum = (TextView) findViewById(R.id.progressNum);
		AutoUpdateAPK auto = new AutoUpdateAPK(CheckUpgradeActivity.this, pbProgressBar, tvProgressNum, apkUrl);
		auto.doAutoUpdate();
	}
}

/*
 * Splash screen: it checks for an update, then has DradeVikInit prepare its files and report back
 * through the handler below. On message 2 the handler picks the next screen and closes the splash.
 */
package com.dradevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dradevik.R;
import com.dradevik.manager.DradeVikInit;
import com.dradevik.net.Apn;

/**
 * 启动页：初始化完成后，本版本首次启动进入引导页，否则进入主界面
 */
public class SplashActivity extends BaseActivity {

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// The preference file and the key are both APP_VERSION. When the stored value
				// equals the running versionName, the intro has been seen for this version and the
				// main tabs open; otherwise the intro opens.
				String shown = getSharedPreferences(APP_VERSION, MODE_PRIVATE).getString(APP_VERSION, "");
				startActivity(new Intent(mContext, Apn.version.equals(shown) ? MainTabActivity.class : IntroductActivity.class));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.splash, LAYOUT_TYPE_NORMAL);
		checkForUpDate();
		new DradeVikInit(this).initFile(handler);
	}
}

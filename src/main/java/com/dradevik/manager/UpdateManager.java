/*
 * Checks for an app update on a new thread and reports the outcome to the handler given at
 * construction. After a 500 ms pause, run requests the CheckVersion method through
 * LoadDataFromJson. It reads force_update, need_update and url from the data object into an
 * Upgrade, then sends it as msg.obj with a code in msg.what. Any failure is printed, and no
 * message is sent.
 */
package com.dradevik.manager;

import android.os.Handler;
import android.os.Message;

import com.dradevik.DradeVikConstants;
import com.dradevik.entity.Upgrade;
import com.dradevik.net.LoadDataFromJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateManager implements Runnable {

	private Handler mUpdateHandler;

	private Boolean mIsAutoUpdate;

	public UpdateManager(Handler mUpdateHandler) {
		super();
		this.mUpdateHandler = mUpdateHandler;
	}

	public void checkForUpDate() {
		checkForUpDate(true);
	}

	public void checkForUpDate(boolean isAutoUpdate) {
		this.mIsAutoUpdate = isAutoUpdate;
		new Thread(this).start();

	}

	@Override
	public void run() {
		try {
			synchronized (mIsAutoUpdate) {
				Thread.sleep(500L);
				Map<String, String> params = new HashMap<String, String>();
				params.put("method_name", "/Mobile_Index/CheckVersion");
				JSONObject jsonObject = new JSONObject(LoadDataFromJson.getString(params));
				JSONObject object = jsonObject.getJSONObject("data");
				Upgrade upgrade = new Upgrade();
				upgrade.isForce = object.getString("force_update");
				upgrade.isupdata = object.getString("need_update");
				upgrade.url = object.getString("url");

				if (upgrade != null) {
					Message msg = new Message();

					// Later checks override earlier ones, so need_update "1" wins over
					// force_update "1"; values that match none of the checks, e.g. "0" and "2",
					// leave what at 0.
					if ("0".equals(upgrade.isForce)
							&& "0".equals(upgrade.isupdata)) {
						msg.what = DradeVikConstants.CODE_NO_NEED_UPDATE;
					}
					if ("1".equals(upgrade.isForce)) {
						msg.what = DradeVikConstants.CODE_FORCE_UPDATE;

					}
					if ("1".equals(upgrade.isupdata)) {
						msg.what = DradeVikConstants.CODE_MANUAL_UPDATE;
					}
					msg.obj = upgrade;
					mUpdateHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

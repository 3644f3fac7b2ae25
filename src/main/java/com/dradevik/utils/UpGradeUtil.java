/*
 * Checks whether a newer app version exists and prompts the user to upgrade. upGrade records the
 * caller's context in the static contextThis and checks network access. operate then fetches
 * version info on a background thread, fills the shared static jsonData and posts an empty message
 * to the static handler. The handler shows a forced dialog, an optional dialog or a toast.
 * contextThis must be set before operate runs, because the dialogs, the toast and the upgrade
 * Intent all use it.
 */
package com.dradevik.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dradevik.MyApplication;
import com.dradevik.activity.CheckUpgradeActivity;
import com.dradevik.entity.Upgrade;
import com.dradevik.net.LoadDataFromJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpGradeUtil {
	public static Context contextThis;
	public static Upgrade jsonData;// 版本信息
	/**
	 * The message carries no data; the handler reads jsonData, which operate fills before sending.
	 * A force flag of "1" takes priority over need_update, and the up-to-date toast appears only
	 * when isneedshow is true.
	 */
	public static Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.i("aa", "请求升级");
			if (jsonData.isForce.equals("1")) {// 强制的显示更新
				showUpgradeDlgForce();
			} else {
				if (jsonData.isupdata.equals("1")) {
					showUpgradeDlgNOForce();
				} else {
					if (isneedshow) {
						Utils.toast(contextThis, "已经是最新版本啦！！！");
					}
				}
			}
		};
	};
	/**
	 * Static and set only by the two-argument upGrade, so a later one-argument call keeps whatever
	 * value was set last.
	 */
	static boolean isneedshow = false;

	/**
	 * Leaves isneedshow unchanged, so the up-to-date toast depends on earlier calls.
	 */
	public static void upGrade(Context context) {
		contextThis = context;
		if (!DefaultTools.isAccessNetwork(contextThis)) {
			DefaultTools.netErrorToBack(contextThis);
		} else {
			operate();
		}
	}

	public static void upGrade(Context context, boolean isneed) {
		contextThis = context;
		isneedshow = isneed;
		if (!DefaultTools.isAccessNetwork(contextThis)) {
			DefaultTools.netErrorToBack(contextThis);
		} else {
			operate();
		}
	}

	/**
	 * Public, but it relies on contextThis already being set by upGrade.
	 */
	public static void operate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Locks on the object held in mIsAutoUpdate, so overlapping checks run one
					// after another, each including its 500 ms sleep.
					synchronized (mIsAutoUpdate) {
						Thread.sleep(500);
						JSONObject jsonObject;
						Map<String, String> param = new HashMap<String, String>();
						param.put("method_name", "/Mobile_Index/CheckVersion");
						// Any missing key or malformed response throws here or below and skips to
						// the catch, so no message is posted and no dialog appears.
						String json = LoadDataFromJson.getString(param);
						JSONObject jsonObj = new JSONObject(json);
						jsonObject = jsonObj.getJSONObject("data");
						jsonData = new Upgrade();
						jsonData.isForce = jsonObject.getString("force_update");
						jsonData.isupdata = jsonObject.getString("need_update");
						jsonData.url = jsonObject.getString("url");
						if (jsonData != null) {
							Message msg = new Message();
							handle.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Failures are only printed; the user gets no feedback.
					e.printStackTrace();
				}
			}

		}).start();
	}

	/**
	 * 弹框提示强制升级对话框
	 */
	private static void showUpgradeDlgForce() {
		// Not cancelable, so the back key cannot dismiss it; the user must either exit the whole
		// app or start the upgrade screen.
		AlertDialog.Builder adbuilder = new AlertDialog.Builder(contextThis);
		adbuilder.setTitle("温馨提示：");
		adbuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MyApplication.getSelf().exit();
			}
		});
		adbuilder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				if (jsonData.url != null) {
					intent.putExtra("url", jsonData.url);
				}
				intent.setClass(contextThis, CheckUpgradeActivity.class);
				// NEW_TASK lets startActivity work even when contextThis is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				contextThis.startActivity(intent);
			}

		});
		adbuilder.setCancelable(false);
		AlertDialog d = adbuilder.create();
		d.show();
	}

	/**
	 * Used only as the lock object in operate.
	 */
	static Boolean mIsAutoUpdate = true;

	/**
	 * 弹框提示普通升级对话框
	 */
	private static void showUpgradeDlgNOForce() {
		// Same as the forced dialog except that the negative button just closes the dialog and the
		// app keeps running.
		AlertDialog.Builder adbuilder = new AlertDialog.Builder(contextThis);
		adbuilder.setTitle("温馨提示：");
		adbuilder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		adbuilder.setPositiveButton("立即升级 ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				if (jsonData.url != null) {
					intent.putExtra("url", jsonData.url);
				}
				intent.setClass(contextThis, CheckUpgradeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				contextThis.startActivity(intent);
			}

		});
		adbuilder.setCancelable(false);
		AlertDialog d = adbuilder.create();
		d.show();
	}
}

/*
 * Stand-in for the UnionPay payment plugin SDK (com.unionpay.UPPayAssistEx), which no package
 * registry serves. It only hands the trade number to an installed plugin app (package
 * com.unionpay.uppay); it pays nothing and installs nothing. Without the plugin every payment
 * stays unpaid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {

	public static final int PLUGIN_NOT_FOUND = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	private static final String PLUGIN_PACKAGE = "com.unionpay.uppay";
	private static final int REQUEST_CODE_PAY = 10;

	/**
	 * Starts the plugin's pay screen for a result (extras "tn" and "mode"); its outcome comes back
	 * to the activity's onActivityResult as the extra "pay_result". Returns 0, or
	 * PLUGIN_NOT_FOUND when the plugin is not installed.
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PLUGIN_PACKAGE);
		if (intent == null) {
			return PLUGIN_NOT_FOUND;
		}
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE_PAY);
		return 0;
	}

	/** The plugin package is not bundled: nothing is installed. */
	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}

/*
 * Static helpers read phone and network facts through the system services. Each phone lookup
 * returns "" instead of null or an exception. The two abstract methods are left to a subclass,
 * which builds the header map and stores it.
 */
package com.dradevik.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.Map;

/**
 * Device and network information for the request header; Tools supplies the header itself.
 * The phone identifiers need permissions the system may refuse: they fall back to "".
 */
public abstract class DefaultTools {

	public abstract Map<String, String> createHttpHeaderMapData(Context context);

	public abstract void setHttpHeader(Context context);

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** IMEI */
	public static String getDeviceId(Context context) {
		try {
			// A missing permission throws a SecurityException, and a device without telephony
			// gives null; both become "".
			String id = getTelephonyManager(context).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** 短信中心号码 */
	public static String getServiceCenterAddress() {
		// getSmscAddress exists only from API level 30. Older systems, and any refusal, give "".
		if (Build.VERSION.SDK_INT >= 30) {
			try {
				String address = SmsManager.getDefault().getSmscAddress();
				return address == null ? "" : address;
			} catch (Exception e) {
			}
		}
		return "";
	}

	/** 运营商 */
	public static String getCarrier(Context context) {
		try {
			String name = getTelephonyManager(context).getNetworkOperatorName();
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** IMSI */
	public static String getImsiInfo(Context context) {
		try {
			String imsi = getTelephonyManager(context).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isAccessNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Requires an active network that is also connected; a network that is still connecting
		// counts as none.
		return info != null && info.isConnected();
	}

	public static void netErrorToBack(Context context) {
		Utils.toast(context, "网络连接失败，请检查网络设置");
	}
}

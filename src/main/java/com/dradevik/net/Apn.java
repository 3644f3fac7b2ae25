package com.dradevik.net;

/**
 * Channel and version of the running app. MyApplication fills version from the package manager;
 * DradeVikInit fills APP_COMPANY from the company.txt asset.
 */
public class Apn {
	/** 渠道号，"-10000" 表示未设置 */
	public static String APP_COMPANY = "-10000";
	/** 当前应用版本 (versionName) */
	public static String version;
}

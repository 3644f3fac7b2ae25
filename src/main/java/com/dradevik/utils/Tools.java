/*
 * Builds the client identification pairs sent to the server from the httphead preferences file,
 * saves session cookies back into that file, and fetches images over HTTP. setHttpHeader stores
 * device values and storeCookie stores server cookies; getHttpHeaderCookData and
 * createHttpHeaderCookDataForMap later read both, falling back to defaults for keys not yet
 * stored. The image helpers form two separate paths, getImg over getImage and readStream, and
 * loadImageWithUrl over stream2Bytes; each returns null on failure instead of throwing.
 */
package com.dradevik.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;

import com.dradevik.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.cookie.Cookie;

public class Tools extends DefaultTools{
	
	/**
	 * Returns null for any context.
	 */
	@Override
	public Map<String, String> createHttpHeaderMapData(Context context) {
		return null;
	}
	
	public static String getHttpHeaderCookData(){
		Context context = MyApplication.getSelf();
		Map<String, String> httpMap = new HashMap<String, String>();
		// Mode 0 is Context.MODE_PRIVATE; every method here opens the same httphead file.
		SharedPreferences httpPreferences = context.getSharedPreferences(Constant.HTTPHEAD, 0);
		httpMap.put(Constant.PLATFORM, "android" );//系统平台
		httpMap.put(Constant.CLIENT_OS, Constant.CLIENT_OS_VALUE );//系统平台版本号
		httpMap.put(Constant.CLIENT,  httpPreferences.getString(Constant.CLIENT, Constant.CLIENTVER));// 客户端版本号
		httpMap.put(Constant.MODEL, Constant.MODEL_VALUE);
		httpMap.put(Constant.IMSI, httpPreferences.getString(Constant.IMSI, ""));//客户端IMSI
		// Java evaluates the fallback arguments eagerly, so getDeviceId and
		// getServiceCenterAddress run even when a stored value exists.
		httpMap.put(Constant.IMEI, httpPreferences.getString(Constant.IMEI, getDeviceId(context)));
		httpMap.put(Constant.SOURCE, Constant.SOURCE_VALUE );//来源
		httpMap.put(Constant.PRODUCT, "dradevik");//采购网伙伴
		httpMap.put(Constant.VERSION, Constant.VERSION_VALUE);//客户端版本
		httpMap.put(Constant.SYSTEM_INFO, "android 4.0.4");
		httpMap.put(Constant.LANGUAGE, httpPreferences.getString(Constant.LANGUAGE,"zh"));
		httpMap.put(Constant.CARRIER, httpPreferences.getString(Constant.CARRIER,""));
		httpMap.put(Constant.SMSCENTER, httpPreferences.getString(Constant.SMSCENTER, getServiceCenterAddress()));
		httpMap.put(Constant.RESOLUTION, httpPreferences.getString(Constant.RESOLUTION,"320*480"));
		httpMap.put(Constant.ACCOUNT, httpPreferences.getString(Constant.ACCOUNT, ""));//用户账号
		httpMap.put(Constant.NICKNAME, httpPreferences.getString(Constant.NICKNAME, ""));//用户呢称
		httpMap.put(Constant.POSTCODE, httpPreferences.getString(Constant.POSTCODE, ""));//邮政编码
		// PHPSESSID is added only once a non-empty value is stored, while U and TK below are sent
		// even as empty values.
		if(!(httpPreferences.getString(Constant.PHPSESSID, "")==null
				|| "".equals(httpPreferences.getString(Constant.PHPSESSID, "")))){
			httpMap.put(Constant.PHPSESSID, httpPreferences.getString(Constant.PHPSESSID, ""));
		}
		httpMap.put(Constant.U, httpPreferences.getString(Constant.U, ""));
		httpMap.put(Constant.TK, httpPreferences.getString(Constant.TK, ""));
		// HashMap has no fixed iteration order, so the pairs appear in arbitrary order.
		Set<Entry<String, String>> entry = httpMap.entrySet();
		Iterator<Entry<String, String>> it = entry.iterator();
		int cookie_count = 0;
		String CookStr = "";
		while (it.hasNext()) {
			Entry<String, String> mapCookie = it.next();
			cookie_count++;
			// The first pair gets no separator and each later one is prefixed with ';', e.g. two
			// entries give "platform=android;u=" with an empty u value.
			if (cookie_count == 1) {
				CookStr = mapCookie.getKey() + "=" + mapCookie.getValue();
			} else {
				CookStr = CookStr + ";" + mapCookie.getKey() + "=" + mapCookie.getValue();
			}
		}
		return CookStr;
	}

	/**
	 * Copies the eight known cookies into httphead, matching names ignoring case; any other cookie
	 * is ignored.
	 */
	public static void storeCookie(List<Cookie> cookies) {
		Context context = MyApplication.getSelf();
		SharedPreferences httpPreferences = context.getSharedPreferences(Constant.HTTPHEAD, 0);
		Editor httpPreferencesEditor = httpPreferences.edit();
		String sName = "";
		String sValue = "";
		for (int i = 0; i < cookies.size(); i++) {
			sName = cookies.get(i).getName();
			sValue = cookies.get(i).getValue();
			Log.i("aa",sName);
			// Each branch writes only when the value changed, and commits right away, so every
			// change is a separate synchronous disk write.
			if (Constant.PHPSESSID.equalsIgnoreCase(sName)) {
				if(!httpPreferences.getString(Constant.PHPSESSID, "")
						.equals(sValue)){
					httpPreferencesEditor.putString(Constant.PHPSESSID, sValue).commit();
				}		
			}else if (Constant.JUMEI_JHC.equalsIgnoreCase(sName)) {
				if(!httpPreferences.getString(Constant.JUMEI_JHC, "")
						.equals(sValue)){
					httpPreferencesEditor.putString(Constant.JUMEI_JHC, sValue).commit();
				}
			}else if (Constant.UID.equalsIgnoreCase(sName)) {
				if(!httpPreferences.getString(Constant.UID, "")
						.equals(sValue)){
					httpPreferencesEditor.putString(Constant.UID, sValue).commit();
				}
			}else if (Constant.ACCOUNT.equalsIgnoreCase(sName)) {
				if(!httpPreferences.getString(Constant.ACCOUNT, "")
						.equals(sValue)){
					httpPreferencesEditor.putString(Constant.ACCOUNT, sValue).commit();
				}
			}else if (Constant.NICKNAME.equalsIgnoreCase(sName)) {
				if(!httpPreferences.getString(Constant.NICKNAME, "")
						.equals(sValue)){
					httpPreferencesEditor.putString(Constant.NICKNAME, sValue).commit();
				}
			}else if (Constant.TK.equalsIgnoreCase(sName)) {
				if(!httpPreferences.getString(Constant.TK, "")
						.equals(sValue)){
					httpPreferencesEditor.putString(Constant.TK, sValue).commit();
				}
			}else if (Constant.COOKIE_VER.equalsIgnoreCase(sName)) {
				if(!httpPreferences.getString(Constant.COOKIE_VER, "")
						.equals(sValue)){
					httpPreferencesEditor.putString(Constant.COOKIE_VER, sValue).commit();
				}
			}else if (Constant.U.equalsIgnoreCase(sName)) {
				if(!httpPreferences.getString(Constant.U, "")
						.equals(sValue)){
					httpPreferencesEditor.putString(Constant.U, sValue).commit();
				}
			}
		}
	}
	
	/**
	 * Same source and defaults as getHttpHeaderCookData but returns the pairs as a map, with a
	 * different product value, no version, system_info or u entries, and JHC added together with
	 * PHPSESSID.
	 */
	public Map<String, String> createHttpHeaderCookDataForMap(Context context) {
		Map<String, String> HttpMap = new HashMap<String, String>();
		SharedPreferences httpPreferences = context.getSharedPreferences(Constant.HTTPHEAD, 0);
		HttpMap.put(Constant.PLATFORM, "android");// 系统平台
		HttpMap.put(Constant.CLIENT_OS, Constant.CLIENT_OS_VALUE);// 系统平台版本号
		HttpMap.put(Constant.CLIENT, httpPreferences.getString(Constant.CLIENT, Constant.CLIENTVER));// 客户端版本号
		HttpMap.put(Constant.MODEL, Constant.MODEL_VALUE);
		HttpMap.put(Constant.IMSI, httpPreferences.getString(Constant.IMSI, ""));// 客户端IMSI
		HttpMap.put(Constant.IMEI, httpPreferences.getString(Constant.IMEI, getDeviceId(context)));
		HttpMap.put(Constant.SOURCE, Constant.SOURCE_VALUE);// 来源
		HttpMap.put(Constant.PRODUCT, "jumei");// 采购网伙伴
		HttpMap.put(Constant.LANGUAGE, httpPreferences.getString(Constant.LANGUAGE, "zh"));
		HttpMap.put(Constant.CARRIER, httpPreferences.getString(Constant.CARRIER, ""));
		HttpMap.put(Constant.SMSCENTER, httpPreferences.getString(Constant.SMSCENTER,getServiceCenterAddress()));
		HttpMap.put(Constant.RESOLUTION,httpPreferences.getString(Constant.RESOLUTION, "320*480"));
		HttpMap.put(Constant.ACCOUNT,httpPreferences.getString(Constant.ACCOUNT, ""));// 用户账号
		HttpMap.put(Constant.NICKNAME,httpPreferences.getString(Constant.NICKNAME, ""));// 用户呢称
		HttpMap.put(Constant.POSTCODE, httpPreferences.getString(Constant.POSTCODE, ""));// 邮政编码
		
		// JHC is sent only alongside a non-empty PHPSESSID, even if JHC itself is stored.
		if(!(httpPreferences.getString(Constant.PHPSESSID, "")==null
				|| "".equals(httpPreferences.getString(Constant.PHPSESSID, "")))){
			HttpMap.put(Constant.PHPSESSID, httpPreferences.getString(Constant.PHPSESSID, ""));
			HttpMap.put(Constant.JUMEI_JHC, httpPreferences.getString(Constant.JUMEI_JHC, ""));
		}
		HttpMap.put(Constant.TK, httpPreferences.getString(Constant.TK, ""));
		return HttpMap;
	}
	
	@Override
	public void setHttpHeader(Context context) {
		SharedPreferences httpPreferences = context.getSharedPreferences(Constant.HTTPHEAD,0);
		httpPreferences.edit()
				.putString(Constant.CARRIER, getCarrier(context))
				.putString(Constant.IMEI, getDeviceId(context))
				.putString(Constant.IMSI, getImsiInfo(context))
				.putString(Constant.SMSCENTER, getServiceCenterAddress())
				.putString(Constant.MODEL, Build.MODEL).commit();
	}
	
	/*图片解析处理*/
	public static BitmapDrawable getImg(String urlpath) {
		// Null when the download fails; if the bytes are not a decodable image, decodeByteArray
		// returns null and the drawable wraps no bitmap.
		byte[] data = getImage(urlpath);
		if (data != null) {
			return new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0,
					data.length));
		} 
		return null;
	}
	
	public static byte[] getImage(String urlpath) {
		byte[] data = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlpath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// 4 * 1024 = 4096 ms read timeout; no connect timeout is set here.
			conn.setReadTimeout(4 * 1024);
			// Only status 200 reads the body; any other status or exception returns null.
			// readStream closes the stream, and disconnect runs in finally.
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
				data = readStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return data;
	}

	public static byte[] readStream(InputStream is) {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
			// A null stream fails here with a NullPointerException, caught below, so the result is
			// null.
			while ((len = is.read(buffer)) != -1) {
				outstream.write(buffer, 0, len);
			}
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still works after it.
			outstream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return outstream.toByteArray();
	}
		
	/**
	 * Leaves the stream open and lets IOException propagate; loadImageWithUrl closes it.
	 */
	public byte[] stream2Bytes(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer, 0, 1024)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.flush();
		return outStream.toByteArray();
	}

	/**
	 * 从网络加载图片
	 * @param UrlStr
	 */
	public Bitmap loadImageWithUrl(String UrlStr) {
		Bitmap bm = null;
		InputStream is = null;
		try {
			URL url = new URL(UrlStr);
			if(null == url){
				return null;
			}
			URLConnection urlconn = url.openConnection();
			// 15,000 ms connect timeout; no read timeout is set.
			urlconn.setConnectTimeout(1000 * 15); // 15 seconds
			// For HTTP URLs an error status makes the next getInputStream call throw IOException,
			// so the method returns null.
			urlconn.connect();
			is = urlconn.getInputStream();
			byte[] data = stream2Bytes(is);
			// decodeByteArray returns null for bytes that are not an image, so bm stays null.
			bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (null != is)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return bm;
	}
}

package com.dradevik.net;

import com.dradevik.utils.Constant;
import com.dradevik.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 访问服务器接口: one POST per call to Constant.URL_PREFIX + the "method_name" route.
 */
public class LoadDataFromJson {

	private static final String METHOD_NAME = "method_name";

	/**
	 * Sends the other entries as a UTF-8 form (null values are left out) with the app's cookie
	 * string, stores the answer's cookies and returns the body.
	 */
	public static String getString(Map<String, String> params) throws Exception {
		String method = params.get(METHOD_NAME);
		if (method.startsWith("/")) {
			method = method.substring(1);
		}
		HttpPost post = new HttpPost(Constant.URL_PREFIX + method);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!METHOD_NAME.equals(entry.getKey()) && entry.getValue() != null) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		post.setHeader(Constant.COOKIE, Tools.getHttpHeaderCookData());
		// The app sends its cookies itself (header above), so each request gets an empty store
		// that only collects the answer's Set-Cookie headers.
		HttpClientContext context = HttpClientContext.create();
		context.setCookieStore(new BasicCookieStore());
		HttpResponse response = HttpClientFactory.getHttpClient().execute(post, context);
		String result = EntityUtils.toString(response.getEntity(), "UTF-8");
		Tools.storeCookie(context.getCookieStore().getCookies());
		return result;
	}
}

/*
 * Built lazily under the class lock, so concurrent first calls share one client.
 */
package com.dradevik.net;

import com.dradevik.utils.Constant;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

/**
 * The app's one shared HttpClient: timeouts, the system proxy, gzip as Constant.isUseGZIP says.
 */
public class HttpClientFactory {

	private static final int TIMEOUT = 20 * 1000;
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			// The same 20 seconds limits the connect, the wait between socket reads, and the wait
			// for a pooled connection.
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT).build();
			// Pooled connections are capped at 10 per host route and 20 overall.
			HttpClientBuilder builder = HttpClients.custom().useSystemProperties()
					.setDefaultRequestConfig(config).setMaxConnPerRoute(10).setMaxConnTotal(20);
			if (!Constant.isUseGZIP) {
				builder.disableContentCompression();
			}
			httpClient = builder.build();
		}
		return httpClient;
	}
}

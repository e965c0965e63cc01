/*
 * Runs one HTTP request on a new client from HttpClientFactory with browser-compatible cookie
 * handling, and returns the response or null. Exceptions from execute are printed and swallowed,
 * so callers see a failure only as a null return, as they do for a null request.
 */
package com.baidu.wearable.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;

public class HttpRequest {
	/**
	 *  Max number of attempts
	 */
	private static final int Max_Retries = 1;

	public static HttpResponse executeHttpRequest(HttpRequestBase httpRequest) {
		HttpResponse response = null;

		if (httpRequest != null) {
			HttpClient httpClient = HttpClientFactory.makeHttpClient();
			HttpClientParams.setCookiePolicy(httpClient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);

			int retry = 0;
			// With Max_Retries at 1 the loop runs once: one attempt and, if it yields nothing, a
			// one-second sleep before returning null.
			while (null == response && retry < Max_Retries) {
				try {
					response = httpClient.execute(httpRequest);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (null == response) { // retry after sleep 1 second
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// Ignore
					}
				}
				retry ++;
			}
		}
		return response;
	}
}

/*
 * Builds a new Apache HttpClient for each request, with a 20-second limit to connect and a
 * 30-second limit while waiting for data.
 */
package com.baidu.wearable.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * Makes the clients HttpRequest sends with: one request each, with connect and read timeouts.
 */
public class HttpClientFactory {

    private static final int CONNECT_TIMEOUT_MS = 20 * 1000;
    private static final int SOCKET_TIMEOUT_MS = 30 * 1000;

    public static HttpClient makeHttpClient() {
        HttpParams params = new BasicHttpParams();
        // CONNECTION_TIMEOUT limits how long a connect may take, SO_TIMEOUT how long a read may
        // wait; past either limit the request fails with an IOException instead of hanging.
        params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT_MS);
        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT_MS);
        return new DefaultHttpClient(params);
    }
}

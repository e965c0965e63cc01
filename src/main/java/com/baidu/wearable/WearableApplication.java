/*
 * Keeps a static reference to itself and reads the package version code at start. It lazily
 * creates one Volley queue whose HTTP stack passes every request address through rewriteUrl.
 * Requests are tagged on entry, so cancelPendingRequests can cancel them by tag.
 */
package com.baidu.wearable;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.baidu.wearable.util.LogUtil;

import java.net.URI;

/**
 * The application: the shared Volley queue, the channel, the app version and the server-address setting.
 */
public class WearableApplication extends Application {

    private static final String TAG = "WearableApplication";

    /** System property: when set (for example http://127.0.0.1:8090), every request goes there instead of the address in the code. */
    public static final String SERVER_PROPERTY = "wearable.server";

    private static final String CHANNEL_ID = "oppo";

    public static int localVersion;

    private static WearableApplication sInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        try {
            // Left at 0 when the package info cannot be read.
            localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "no package info: " + e.getMessage());
        }
    }

    public static WearableApplication getInstance() {
        return sInstance;
    }

    public static String getChannelID() {
        return CHANNEL_ID;
    }

    public static Typeface getCustomTypeface() {
        return Typeface.DEFAULT;
    }

    /** The address a request is sent to: the code's own, or the same path on the server the setting names. */
    public static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        // Spaces are encoded first because URI.create throws IllegalArgumentException on them.
        URI uri = URI.create(url.replace(" ", "%20"));
        // Only the raw path and query survive: path /api/x with query a=1 yields /api/x?a=1, and
        // the original scheme, host, port and fragment are dropped.
        String rest = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        // Trailing slashes are stripped from the setting so its end and the path's leading slash
        // do not double up.
        return server.replaceAll("/+$", "") + rest;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Created on first use; HurlStack applies the rewriter before each connection.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return WearableApplication.rewriteUrl(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // Untagged requests share TAG, so cancelPendingRequests with TAG cancels all of them
        // together.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(Object tag) {
        // Before the queue exists there is nothing to cancel, and the queue is not created just
        // for this call.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}

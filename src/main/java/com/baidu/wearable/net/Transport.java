/*
 * Common base of the fit service transports. Subclasses build a url with constructUrl, send it
 * through sendGetRequest or sendPostRequest, which both go through HttpRequest and readResponse to
 * get a JSONObject, and then read the error fields with parseErrorResponse. Network and parse
 * failures come out as IOException or JSONException for the caller to turn into a CommonResult.
 */
package com.baidu.wearable.net;

import android.content.Context;

import com.baidu.wearable.WearableApplication;
import com.baidu.wearable.util.LogUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the fit service transports: builds the request urls, sends GET and POST requests with
 * JSON replies and reads the error fields of a reply.
 */
public class Transport {

    private static final String TAG = "Transport";

    private static final String KEY_ERROR_CODE = "error_code";
    private static final String KEY_ERROR_MSG = "error_msg";

    /**
     * errCode 0 means success, 10000 no network, -1 an IO or JSON failure; any other code comes
     * from the server.
     */
    public static class CommonResult {
        public int errCode = 0;
        public String errMsg;
    }

    public interface CommonListener {
        void onSuccess();

        void onFailure(int errCode, String errMsg);
    }

    /** The base url with the parameters as its form-encoded query, in their order. */
    protected static String constructUrl(String baseUrl, List<NameValuePair> params) {
        // Form encoding joins pairs with & and writes spaces as +, so a=1 and b="x y" give
        // base?a=1&b=x+y; an empty list leaves a trailing "?".
        return baseUrl + "?" + URLEncodedUtils.format(params, "UTF-8");
    }

    protected static JSONObject sendGetRequest(String url) throws IOException, JSONException {
        // The url goes through WearableApplication.rewriteUrl before sending, for GET and POST
        // alike.
        HttpGet get = new HttpGet(WearableApplication.rewriteUrl(url));
        return readResponse(HttpRequest.executeHttpRequest(get));
    }

    /** Posts the body's text exactly as body.toString() gives it, which is what a sign covers. */
    protected static JSONObject sendPostRequest(String url, JSONObject body) throws IOException, JSONException {
        HttpPost post = new HttpPost(WearableApplication.rewriteUrl(url));
        post.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
        return readResponse(HttpRequest.executeHttpRequest(post));
    }

    private static JSONObject readResponse(HttpResponse response) throws IOException, JSONException {
        // A missing response becomes an IOException, so callers handle it like any other network
        // failure.
        if (response == null) {
            throw new IOException("no response");
        }
        String text = EntityUtils.toString(response.getEntity(), "UTF-8");
        // The HTTP status is only logged; any reply whose body is JSON is returned, whatever its
        // status.
        LogUtil.d(TAG, "status:" + response.getStatusLine().getStatusCode() + ", response:" + text);
        // A body that is not a JSON object throws JSONException.
        return new JSONObject(text);
    }

    /** A new result holding the reply's error fields; a reply without them means success. */
    protected static CommonResult parseErrorResponse(Context context, JSONObject response) {
        CommonResult result = new CommonResult();
        // A missing error_code reads as 0, so a reply with no error fields counts as success.
        result.errCode = response.optInt(KEY_ERROR_CODE, 0);
        result.errMsg = response.optString(KEY_ERROR_MSG, null);
        return result;
    }
}

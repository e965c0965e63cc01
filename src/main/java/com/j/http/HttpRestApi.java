/*
 * Builds signed request URLs and parameter maps. getUrl and getParams both call sign, which joins
 * the secret, every key and value in key order, and the secret again, then passes the bytes to
 * Md5Coder's encode and lowercases the result. The signature is put into the caller's own paramMap
 * under signName, so the map passed in comes back changed and the signature also appears in the
 * query string. getInstance creates one shared instance on first use.
 */
package com.j.http;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class HttpRestApi {
    private static HttpRestApi mInstance = null;

    public static HttpRestApi getInstance() {
        if (mInstance == null) {
            mInstance = new HttpRestApi();
        }
        return mInstance;
    }

    protected HttpRestApi() {
    }

    /**
     * Returns null for an empty url, a null paramMap, or a failed signature when signName is set;
     * with an empty signName the map is used unsigned. The signature is computed before its own
     * entry is put, so it covers only the other parameters.
     */
    public String getUrl(String url, String signName, String secretSign, TreeMap<String, String> paramMap) {
        if (TextUtils.isEmpty(url) || paramMap == null) {
            return null;
        }
        if (!TextUtils.isEmpty(signName)) {
            String signRet = sign(secretSign, paramMap);
            if (TextUtils.isEmpty(signRet)) {
                return null;
            }
            paramMap.put(signName, signRet);
        }
        StringBuffer str = new StringBuffer();
        str.append(url);
        if (!url.endsWith("?")) {
            str.append('?');
        }
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            if (entry.getKey() != null) {
                str.append(entry.getKey());
                str.append('=');
            }
            if (entry.getValue() != null) {
                str.append(Uri.encode(entry.getValue()));
            }
            str.append('&');
        }
        str.deleteCharAt(str.length() - 1);
        return str.toString();
    }

    /**
     * Unlike getUrl, both signName and secretSign must be non-null. An empty secretSign is allowed
     * and is simply left out of the signed string, and the same map instance is returned with the
     * signature added.
     */
    public TreeMap<String, String> getParams(String signName, String secretSign, TreeMap<String, String> paramMap) {
        if (signName == null || secretSign == null || paramMap == null) {
            return null;
        }
        String signRet = sign(secretSign, paramMap);
        if (TextUtils.isEmpty(signRet)) {
            return null;
        }
        paramMap.put(signName, signRet);
        return paramMap;
    }

    /**
     * Example: secret "s" and {b=2, a=1} give the string "sa1b2s", whose bytes in the platform
     * default charset are encoded. A null paramMap or a null Md5Coder instance yields null.
     */
    public static String sign(String secret, TreeMap<String, String> paramMap) {
        String resSignStr = null;
        if (paramMap != null) {
            Md5Coder mc = Md5Coder.getInstance();
            if (mc != null) {
                StringBuffer str = new StringBuffer();
                if (!TextUtils.isEmpty(secret)) {
                    str.append(secret);
                }
                for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                    if (entry.getKey() != null) {
                        str.append(entry.getKey());
                    }
                    if (entry.getValue() != null) {
                        str.append(entry.getValue());
                    }
                }
                if (!TextUtils.isEmpty(secret)) {
                    str.append(secret);
                }
                resSignStr = mc.encode(str.toString().getBytes()).toLowerCase();
            }
        }
        return resSignStr;
    }

    public static String sign(String secret, HashMap<String, String> paramMap) {
        String resSignStr = null;
        if (paramMap != null) {
            Md5Coder mc = Md5Coder.getInstance();
            if (mc != null) {
                StringBuffer str = new StringBuffer();
                if (!TextUtils.isEmpty(secret)) {
                    str.append(secret);
                }
                // Keys in sorted order, as the TreeMap overload signs them.
                for (Map.Entry<String, String> entry : new TreeMap<String, String>(paramMap).entrySet()) {
                    if (entry.getKey() != null) {
                        str.append(entry.getKey());
                    }
                    if (entry.getValue() != null) {
                        str.append(entry.getValue());
                    }
                }
                if (!TextUtils.isEmpty(secret)) {
                    str.append(secret);
                }
                resSignStr = mc.encode(str.toString().getBytes()).toLowerCase();
            }
        }
        return resSignStr;
    }
}

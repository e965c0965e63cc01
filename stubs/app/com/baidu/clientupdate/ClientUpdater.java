/*
 * Stand-in for the Baidu client-update SDK (ClientUpdater), which can't be had here: it asks an
 * update server, on the caller's thread, whether it holds a version of this app newer than the
 * installed one (status "1" with that version's code, change log and download address). The
 * server is the local replacement (stubs/server ClientUpdateService) through WearableApplication's
 * address setting.
 */
package com.baidu.clientupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.clientupdate.appinfo.AppSearchInfo;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RecommandAppInfo;
import com.baidu.wearable.WearableApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ClientUpdater {
    private static final String URL_CHECK = "https://update.example/clientupdate/check";

    private final Context mContext;
    private String mOsName;
    private String mTypeId;
    private String mFrom;

    private ClientUpdater(Context context) {
        mContext = context;
    }

    public static ClientUpdater getInstance(Context context) {
        return new ClientUpdater(context);
    }

    public void setOsName(String osName) {
        mOsName = osName;
    }

    public void setTypeId(String typeId) {
        mTypeId = typeId;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public void checkUpdate(IClientUpdaterCallback callback) {
        JSONObject response;
        try {
            int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            String url = Uri.parse(URL_CHECK).buildUpon()
                    .appendQueryParameter("osname", mOsName)
                    .appendQueryParameter("typeid", mTypeId)
                    .appendQueryParameter("from", mFrom)
                    .appendQueryParameter("package", mContext.getPackageName())
                    .appendQueryParameter("versioncode", String.valueOf(versionCode))
                    .build().toString();
            HttpURLConnection connection = (HttpURLConnection) new URL(WearableApplication.rewriteUrl(url)).openConnection();
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                response = new JSONObject(out.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException | PackageManager.NameNotFoundException e) {
            callback.onError(error(e));
            return;
        }
        callback.onFetched(response);
        ClientUpdateInfo info = new ClientUpdateInfo();
        info.mStatus = response.optString("status", "0");
        info.mVercode = response.optString("vercode", null);
        info.mChangelog = response.optString("changelog", null);
        info.mDownurl = response.optString("downurl", null);
        callback.onCompleted(info, new RecommandAppInfo(), new AppSearchInfo());
    }

    private static JSONObject error(Exception e) {
        JSONObject error = new JSONObject();
        try {
            error.put("error", String.valueOf(e));
        } catch (JSONException ignored) {
            // a plain string always goes in
        }
        return error;
    }
}

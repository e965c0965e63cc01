/*
 * Handles a URI-carrying launch intent without showing any UI, because onCreate always ends in
 * finish. If the topmost running task has this activity as its base, the package's launch intent
 * is started. Otherwise the address and serial number parsed from the intent's URI are sent as a
 * LocalBroadcastManager broadcast, which reaches only receivers registered in this process.
 */
package com.oppo.nfc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.wearable.util.Constants;
import com.baidu.wearable.util.LogUtil;

import java.util.List;

public class NFCNodisplayActivity extends Activity {
    private static final String NFC_URI_SCHEME = "wearable_connect";
    private static final String TAG = NFCNodisplayActivity.class.getSimpleName();
    public static final String URI_DELIMITER = "://";
    public static final String DATA_DELIMITER = "|";
    private ActivityManager mActivityManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns only the top task, and its baseActivity is compared by class
        // name with this activity's component.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = this.mActivityManager.getRunningTasks(1);
        ComponentName cn = runningTaskInfo.get(0).baseActivity;
        super.onCreate(savedInstanceState);
        if (cn.getClassName().equals(getComponentName().getClassName())) {
            launchApp(getIntent());
        } else {
            Uri uri = getIntent().getData();
            String address = getNfcAddress(uri);
            String sn = getNfcSN(uri);
            LogUtil.e(TAG, "sendBroadcast uri " + uri);
            LogUtil.e(TAG, "getNfcAddress is " + getNfcAddress(uri));
            LogUtil.e(TAG, "getNfcSN is " + getNfcSN(uri));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction(Constants.NFC_CONNECT_INTENT).putExtra(Constants.NFC_CONNECT_EXTRA_ADDRESS, address).putExtra(Constants.NFC_CONNECT_EXTRA_SN, sn));
        }
        finish();
    }

    // The tag URI has the form "wearable_connect://<address>|<sn>".
    private String getNfcAddress(Uri uri) {
        if (uri != null) {
            String uriStr = uri.toString();
            int end = uriStr.indexOf(DATA_DELIMITER);
            return uriStr.subSequence((NFC_URI_SCHEME + URI_DELIMITER).length(), end).toString();
        }
        return null;
    }

    private String getNfcSN(Uri uri) {
        if (uri != null) {
            String uriStr = uri.toString();
            int end = uriStr.indexOf(DATA_DELIMITER);
            return uriStr.subSequence(end + 1, uriStr.length()).toString();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e(TAG, "onDestroy");
    }

    private void launchApp(Intent intent) {
        // Looks up this package's launcher intent and starts it.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(launchIntent);
    }
}

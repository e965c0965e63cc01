/*
 * Undoes Init in reverse order: it stops the click watcher, then the OClick broadcast adapter,
 * then the bracelet service, all through the application context that Init also uses.
 */
package com.baidu.wearable;

import android.content.Context;
import android.content.Intent;

import com.baidu.wearable.ble.BraceletService;
import com.baidu.wearable.util.LogUtil;
import com.oppo.oclick.BaiduOClickBroadcastAdapter;
import com.oppo.oclick.OClickRemoteClickWatcher;

/** Stops what Init started. */
public class Destroy {

    private static final String TAG = "Destroy";

    public static void executor(Context context) {
        LogUtil.d(TAG, "executor");
        Context app = context.getApplicationContext();
        OClickRemoteClickWatcher.stopWatch(app);
        BaiduOClickBroadcastAdapter.stop(app);
        app.stopService(new Intent(app, BraceletService.class));
    }
}

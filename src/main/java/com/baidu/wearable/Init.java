/*
 * Starts the bracelet service, then the OClick adapter and watcher, through the application
 * context so nothing is tied to the calling activity; Destroy stops the same three. LoginActivity
 * calls it after sign-in.
 */
package com.baidu.wearable;

import android.content.Context;
import android.content.Intent;

import com.baidu.wearable.ble.BraceletService;
import com.baidu.wearable.util.LogUtil;
import com.oppo.oclick.BaiduOClickBroadcastAdapter;
import com.oppo.oclick.OClickRemoteClickWatcher;

/**
 * Starts the app's background parts: the bracelet service (which also counts steps in phone mode)
 * and find-phone from the band's button.
 */
public class Init {

    private static final String TAG = "Init";

    public static void execute(Context context) {
        LogUtil.d(TAG, "execute");
        Context app = context.getApplicationContext();
        app.startService(new Intent(app, BraceletService.class));
        // The band's clicks become OClick broadcasts, which the find-phone watcher answers.
        BaiduOClickBroadcastAdapter.start(app);
        OClickRemoteClickWatcher.startWatch(app);
    }
}

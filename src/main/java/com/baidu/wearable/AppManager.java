/*
 * Keeps weak references to activities in the order they were added, so a listed activity can still
 * be garbage-collected. currentActivity prunes dead, finishing and destroyed entries and returns
 * the last one left, or null when none is left.
 */
package com.baidu.wearable;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The stack of the app's activities; the last one added that is still alive is the current one.
 */
public class AppManager {

    private static final AppManager sInstance = new AppManager();

    private final List<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        mActivities.add(new WeakReference<Activity>(activity));
    }

    public synchronized Activity currentActivity() {
        Activity current = null;
        for (Iterator<WeakReference<Activity>> it = mActivities.iterator(); it.hasNext(); ) {
            Activity activity = it.next().get();
            // Pruning happens only during this walk; addActivity never removes anything, so stale
            // references stay until the next lookup.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                it.remove();
            } else {
                current = activity;
            }
        }
        return current;
    }
}

/*
 * A callback interface with a single method, fired by SettingsSyncManager each time its
 * pending-push count drops to zero.
 */
package com.baidu.wearable.sync;

/**
 * Told when every setting handed to SettingsSyncManager has been pushed.
 */
public interface SettingsSyncManagerListener {
    void onSettingsSyncComplete();
}

/*
 * Stand-in for the OPPO upgrade SDK's upgrade check, which can't be had here: it offers no upgrade,
 * so no dialog shows and a forced upgrade is never cancelled.
 */
package com.oppo.upgrade.main;

import android.content.Context;

import com.oppo.upgrade.model.ForceUpgradeCancelCallBack;

public class CheckUpgrade {

    public CheckUpgrade(Context context) {
    }

    public void setExtSystem(String extSystem) {
    }

    public void setExtUser(String extUser) {
    }

    public void checkUpgrade(int type, String version, String appName, ForceUpgradeCancelCallBack callBack) {
    }
}

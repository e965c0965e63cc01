/*
 * Stand-in for the OPPO upgrade SDK's callback, told when the user cancels a forced upgrade.
 */
package com.oppo.upgrade.model;

public interface ForceUpgradeCancelCallBack {
    void OnForceUpgradeCancel();
}

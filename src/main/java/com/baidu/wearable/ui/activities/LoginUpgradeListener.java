/*
 * Handles the result of a LoginManager upgrade for a WelcomeActivity. Success hands control to the
 * activity's exec; failure logs out through its mNetManager, calls Destroy.executor on it and
 * opens LoginActivity with FLAG_ACTIVITY_NEW_TASK.
 */
package com.baidu.wearable.ui.activities;

import android.content.Intent;

import com.baidu.sapi2.activity.LoginActivity;
import com.baidu.wearable.Destroy;
import com.baidu.wearable.LoginManager;

class LoginUpgradeListener implements LoginManager.UpgradeListener {
    final WelcomeActivity activity;
    LoginUpgradeListener(WelcomeActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.exec();
    }

    @Override
    public void onFailure() {
        activity.mNetManager.logout(false, null);
        Destroy.executor(activity);
        Intent intent = new Intent( activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}

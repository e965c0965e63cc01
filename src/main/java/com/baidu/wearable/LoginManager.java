/*
 * Holds only the listener interface for the outcome of a login upgrade.
 */
package com.baidu.wearable;

/**
 * The account login's upgrade step.
 */
public class LoginManager {

    /**
     * Result of upgrading a login: success goes on into the app, failure back to the login.
     */
    public interface UpgradeListener {
        void onSuccess();

        void onFailure();
    }
}

/*
 * Gives three values for this phone: the Android id from the secure settings, the manufacturer and
 * model joined by a space, and the fixed type "android".
 */
package com.baidu.wearable.agent;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Describes this phone as the agent (client) it registers with the fit service.
 */
public class AgentManager {

    private static final String AGENT_TYPE = "android";

    /** The phone's Android id. */
    public static String getLocalId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLocalDisplayName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getLocalType() {
        return AGENT_TYPE;
    }
}

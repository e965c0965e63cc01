/*
 * Stand-in for the app's native key library (a JNI library that can't be had here), which held the
 * key SportTransport signs its uploads with. This one decodes nothing and holds no key of its own: it
 * hands on the key set in the system property wearable.fit.key, the setting the fit service
 * replacement (stubs/server/.../FitService.java) checks signs with.
 */
package com.baidu.wearable.jni;

public class JniKey {

    /** The system property holding the signing key. */
    public static final String KEY_PROPERTY = "wearable.fit.key";

    /** The configured key; empty when none is set. */
    public String getKey() {
        return System.getProperty(KEY_PROPERTY, "");
    }
}

/*
 * Turns the app's callback-based transport calls into plain values for tests. into builds a
 * CommonListener that records the outcome as a string, and value polls a supplier until that
 * string, or any other result, appears.
 */
package com.baidu.wearable.net;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** Waits for what the app's worker threads answer, running what they post to the paused main looper. */
public final class Await {

    /** The source's first non-null value. */
    public static <T> T value(Supplier<T> source) throws InterruptedException {
        // Gives up 20 seconds from now.
        long end = System.currentTimeMillis() + 20000;
        T value;
        while ((value = source.get()) == null && System.currentTimeMillis() < end) {
            // Results reach listeners through the paused main looper, so it must be idled on each
            // round; otherwise the value would never arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout fails the test with "no answer" instead of returning null.
        assertNotNull("no answer", value);
        return value;
    }

    /** A listener that puts "ok" or "errCode errMsg" into the answer. */
    public static Transport.CommonListener into(final AtomicReference<String> answer) {
        return new Transport.CommonListener() {
            @Override
            public void onSuccess() {
                answer.set("ok");
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // For example, errCode 404 with "not found" is recorded as "404 not found".
                answer.set(errCode + " " + errMsg);
            }
        };
    }
}

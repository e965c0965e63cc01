package com.baidu.wearable.net;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/** Waits for an answer the transports post to the paused main looper from their worker threads. */
final class Await {

    static <T> T value(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", ref.get());
        return ref.get();
    }
}

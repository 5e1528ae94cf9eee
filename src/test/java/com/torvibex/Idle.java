/*
 * Polls a condition, running queued main-looper tasks and sleeping 10 ms between checks, so
 * results posted from request threads reach their handlers.
 */
package com.torvibex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs the main looper while the app's requests go out on their own threads, until a condition
 * holds or 30 s have passed.
 */
public class Idle {

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle delivers anything queued as the condition turned true or time ran out; a
        // timeout returns without failing, so the caller's assertions report it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

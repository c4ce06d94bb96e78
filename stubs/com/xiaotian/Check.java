// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian;

import android.os.Looper;

/**
 * Replacement for the unavailable com.xiaotian utility library: thread assertions, written from
 * its callers.
 */
public class Check {

    /**
     * Asserts that the caller runs on the main looper.
     *
     * @throws IllegalStateException when called from any other thread
     */
    public static void isMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread, not on " + Thread.currentThread().getName());
        }
    }
}

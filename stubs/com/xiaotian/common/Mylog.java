// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.common;

import android.util.Log;

/**
 * Replacement for the unavailable com.xiaotian utility library: a static logging facade over
 * android.util.Log with a default tag, written from its callers.
 */
public class Mylog {

    private static final String TAG = "Mylog";

    public static void info(Object o) {
        Log.i(TAG, String.valueOf(o));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}

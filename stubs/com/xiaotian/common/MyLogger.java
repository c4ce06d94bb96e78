// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.common;

import android.util.Log;

/**
 * Replacement for the unavailable com.xiaotian utility library: an instance logger over
 * android.util.Log with its own tag and per-level switches (all on until set), written from its
 * callers.
 */
public class MyLogger {

    private String tag = "MyLogger";
    private boolean debug = true;
    private boolean error = true;
    private boolean info = true;

    public MyLogger() {
    }

    public void setTAG(String tag) {
        this.tag = tag;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setInfo(boolean info) {
        this.info = info;
    }

    public void info(Object o) {
        if (info) {
            Log.i(tag, String.valueOf(o));
        }
    }

    public void info(String msg) {
        if (info) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public void info(String tag, String msg) {
        if (info) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public void info(String format, Object... args) {
        if (info) {
            Log.i(tag, String.format(format, args));
        }
    }

    public void printStackTrace(Throwable t) {
        if (error) {
            Log.e(tag, String.valueOf(t), t);
        }
    }
}

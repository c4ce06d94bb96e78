// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.util;

import android.os.SystemClock;

/**
 * Replacement for the unavailable com.xiaotian utility library: a global double-tap guard and
 * date formatting, written from its callers.
 */
public class UtilDateTime {

    private static final long CLICK_INTERVAL = 500L;
    /** Time of the last accepted click; -1 before the first one. */
    private static long lastClickTime = -1L;

    public UtilDateTime() {
    }

    /**
     * @return true when the last accepted call was less than 500 ms ago; otherwise records this
     * call and returns false
     */
    public static synchronized boolean isClickFast() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now >= lastClickTime && now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * @param format a String.format pattern whose argument is the time, e.g. "%1$tY-%<tm-%<td"
     */
    public String formatDate(String format, long millis) {
        return String.format(format, millis);
    }
}

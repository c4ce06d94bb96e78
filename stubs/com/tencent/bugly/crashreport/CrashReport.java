// Plain stand-in for the Tencent Bugly crash-report SDK: does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }

    public static void setAppChannel(Context context, String channel) {
    }
}

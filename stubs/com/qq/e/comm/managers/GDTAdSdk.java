// Plain stand-in for the Tencent GDT ad SDK: loads no ad, reports no-ad through the listener.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    /** Nothing to set up: the stand-in never loads an ad. */
    public static void init(Context context, String appId) {
    }
}

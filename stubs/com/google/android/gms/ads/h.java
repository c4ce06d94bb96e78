// Plain stand-in for Google Mobile Ads under the obfuscated names the app uses: loads no ad, reports no-ad through the listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.c;

/** [MobileAds] */
public class h {
    /** [initialize]: nothing to set up. */
    public static void a(Context context, String appId) {
    }

    /** [setAppMuted] */
    public static void a(boolean muted) {
    }

    /** [getRewardedVideoAdInstance] */
    public static c a(Context context) {
        return new c();
    }
}

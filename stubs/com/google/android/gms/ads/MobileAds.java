// Plain stand-in for Google Mobile Ads under its public names: loads no ad, reports no-ad through the listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /** Nothing to set up. */
    public static void initialize(Context context, String appId) {
    }

    public static void setAppMuted(boolean muted) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}

// Plain stand-in for Google Mobile Ads under its public names: loads no ad, reports no-ad through the listener.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** No ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /** Loads nothing; reports failure code 3 (no fill) on the main thread. */
    public void loadAd(String adUnitId, com.google.android.gms.ads.AdRequest request) {
        if (listener == null) {
            return;
        }
        final RewardedVideoAdListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onRewardedVideoAdFailedToLoad(3));
    }
}

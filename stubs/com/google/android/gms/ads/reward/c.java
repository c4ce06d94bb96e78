// Plain stand-in for Google Mobile Ads under the obfuscated names the app uses: loads no ad, reports no-ad through the listener.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

/** [RewardedVideoAd] */
public class c {
    private d listener;

    /** [setRewardedVideoAdListener] */
    public void a(d listener) {
        this.listener = listener;
    }

    /** [isLoaded]: no ad is ever loaded. */
    public boolean a() {
        return false;
    }

    /** [show] */
    public void b() {
    }

    /** [loadAd]: loads nothing; reports failure code 3 (no fill) on the main thread. */
    public void a(String adUnitId, com.google.android.gms.ads.d request) {
        if (listener == null) {
            return;
        }
        final d target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.a(3));
    }
}

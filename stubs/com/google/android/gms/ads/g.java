// Plain stand-in for Google Mobile Ads under the obfuscated names the app uses: loads no ad, reports no-ad through the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** [InterstitialAd] */
public class g {
    private b_2 listener;

    public g(Context context) {
    }

    /** [setAdUnitId] */
    public void a(String adUnitId) {
    }

    /** [setAdListener] */
    public void a(b_2 listener) {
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
    public void a(d request) {
        if (listener == null) {
            return;
        }
        final b_2 target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.a(3));
    }
}

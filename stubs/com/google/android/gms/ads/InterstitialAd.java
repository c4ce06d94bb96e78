// Plain stand-in for Google Mobile Ads under its public names: loads no ad, reports no-ad through the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** No ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /** Loads nothing; reports failure code 3 (no fill) on the main thread. */
    public void loadAd(AdRequest request) {
        if (listener == null) {
            return;
        }
        final AdListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onAdFailedToLoad(3));
    }
}

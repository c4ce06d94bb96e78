// Plain stand-in for the Tencent GDT ad SDK: loads no ad, reports no-ad through the listener.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    /** No ad is ever loaded. */
    public boolean isValid() {
        return false;
    }

    public int getAdPatternType() {
        return 0;
    }

    public void showAsPopupWindow() {
    }

    public void showFullScreenAD(Activity activity) {
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    /** Loads nothing: reports no ad (code 5004) on the main thread. */
    public void loadAD() {
        postNoAD();
    }

    /** Loads nothing: reports no ad (code 5004) on the main thread. */
    public void loadFullScreenAD() {
        postNoAD();
    }

    private void postNoAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(5004, "no ad")));
    }
}

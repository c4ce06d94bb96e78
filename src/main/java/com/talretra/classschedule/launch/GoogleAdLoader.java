/*
 * Creates a Google InterstitialAd with a unit id from AdConfig.randomAdMobUnitId, starts loading
 * it, and shows it from the onAdLoaded callback once it is loaded and the activity is still open.
 * The four-argument constructor loads only on a random share of calls, while the two-argument one
 * always loads. Load failures and setup exceptions are only logged.
 */
package com.talretra.classschedule.launch;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppLog;

/**
 * Loads one Google ad for a slot as an InterstitialAd (the only Google ad type here); on failure the container is left as it is.
 */
public class GoogleAdLoader {
    /**
     * Used to build the ad and to check, when the ad arrives, that the screen is still open.
     */
    private Activity activity;
    /**
     * Kept as a field so the listener can check isLoaded and call show on it.
     */
    private InterstitialAd interstitial;

    public GoogleAdLoader(Activity activity, ViewGroup container) {
        this.activity = activity;
        load();
    }

    /**
     * Math.random() * 1000 lies in [0, 1000), and a load happens only when that value mod `mod` is
     * at most threshold; for example, mod 10 with threshold 2 loads on about one call in five.
     */
    public GoogleAdLoader(Activity activity, ViewGroup container, int mod, int threshold) {
        this.activity = activity;
        // 按随机比例决定是否加载
        if (Math.random() * 1000 % mod > threshold) {
            return;
        }
        load();
    }

    private void load() {
        try {
            // Creation, setup and loadAd share one try, so an exception anywhere in setup is
            // logged and no ad is requested.
            interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId(AdConfig.randomAdMobUnitId());
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {//当广告已经成功加载时
                    // An ad that arrives after the activity started finishing is dropped instead
                    // of shown.
                    if (interstitial.isLoaded() && !activity.isFinishing()) {
                        interstitial.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AppLog.logInfo("谷歌广告加载失败: " + errorCode);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLeftApplication() {
                }
            });
            // Starts the asynchronous request; the listener's callbacks run later.
            interstitial.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}

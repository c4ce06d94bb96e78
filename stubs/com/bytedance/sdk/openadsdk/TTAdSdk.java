// Plain stand-in for the Pangle (bytedance openadsdk) ad SDK: loads no ad, reports no-ad through the listener.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    /** Pangle's error code for "no ad". */
    private static final int NO_AD = 20001;

    private static final TTAdManager MANAGER = context -> new NoAdNative();

    /** Nothing to set up; reports success on the main thread. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::success);
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    /** Loads nothing: every load reports no ad through the listener's onError, on the main thread. */
    private static class NoAdNative implements TTAdNative {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            mainHandler.post(() -> listener.onError(NO_AD, "no ad"));
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
            mainHandler.post(() -> listener.onError(NO_AD, "no ad"));
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
            mainHandler.post(() -> listener.onError(NO_AD, "no ad"));
        }
    }
}

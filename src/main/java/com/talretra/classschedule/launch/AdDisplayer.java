package com.talretra.classschedule.launch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppLog;

import java.util.List;

/**
 * Loads one Pangle (头条) express ad into a container, either as the splash (showAd) or as a feed ad.
 */
public class AdDisplayer implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener {
    /** How long a shown splash ad stays before the listener is sent on to the main screen. */
    private static final long SPLASH_TIME = 5000;

    private Activity activity;
    private ViewGroup container;
    private TTNativeExpressAd expressAd;
    /** Only set for the splash. A feed load has no listener, so its failures show nothing. */
    private Listener listener;
    private boolean leftSplash = false;

    public interface Listener {
        void onRetryAd();

        void onSkipToMain();

        void onAdReady();
    }

    public AdDisplayer(Activity activity) {
        this.activity = activity;
    }

    public AdDisplayer(Activity activity, ViewGroup container) {
        this.activity = activity;
        loadInto(container);
    }

    public AdDisplayer(Activity activity, ViewGroup container, int mod, int threshold) {
        this.activity = activity;
        // 按随机比例决定是否加载
        if (Math.random() * 1000 % mod > threshold) {
            return;
        }
        loadInto(container);
    }

    /**
     * Loads the splash ad into container. A load error sends the listener to the main screen; a
     * shown ad does the same when skipView is clicked or after SPLASH_TIME.
     */
    public void showAd(View skipView, ViewGroup container, Listener listener) {
        this.listener = listener;
        if (skipView != null) {
            skipView.setOnClickListener(v -> leaveSplash());
        }
        loadInto(container);
    }

    private void loadInto(ViewGroup view) {
        container = view;
        try {
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.TTInteractionAdIds.nextId())
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .build();
            TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
            adNative.loadInteractionExpressAd(adSlot, this);
            AppLog.logInfo("加载头条广告");
        } catch (Exception e) {
            AppLog.logException(e);
            leaveSplash();
        }
    }

    /** Sends the splash listener on to the main screen once; does nothing for a feed load. */
    private void leaveSplash() {
        if (listener == null || leftSplash || activity.isFinishing()) {
            return;
        }
        leftSplash = true;
        listener.onSkipToMain();
    }

    @Override
    public void onError(int code, String message) {
        AppLog.logInfo("TTADTemplate", "onError, error code: " + code + ", error msg: " + message);
        leaveSplash();
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        if (ads == null || ads.size() == 0) {
            leaveSplash();
            return;
        }
        expressAd = ads.get(0);
        expressAd.setExpressInteractionListener(this);
        expressAd.render();
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        if (container == null || activity.isFinishing()) {
            return;
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(view);
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onAdReady();
            container.postDelayed(this::leaveSplash, SPLASH_TIME);
        }
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        AppLog.logInfo("TTADTemplate", "onRenderFail: " + code + " " + msg);
        // A loaded ad that cannot be drawn lets the splash try the other network.
        if (listener != null && !leftSplash) {
            leftSplash = true;
            listener.onRetryAd();
        }
    }

    @Override
    public void onAdShow(View view, int type) {
    }

    @Override
    public void onAdClicked(View view, int type) {
    }
}

// Plain stand-in for the Pangle (bytedance openadsdk) ad SDK: loads no ad, reports no-ad through the listener.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** A loaded full-screen video ad. The stand-in loads none, so nothing implements this. */
public interface TTFullScreenVideoAd {
    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}

// Plain stand-in for the Tencent GDT ad SDK: loads no ad, reports no-ad through the listener.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.Map;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public int getRewardAdType() {
        return 0;
    }

    public String getECPMLevel() {
        return null;
    }

    public int getECPM() {
        return -1;
    }

    public int getVideoDuration() {
        return 0;
    }

    public Map<String, Object> getExtraInfo() {
        return Collections.emptyMap();
    }

    public boolean hasShown() {
        return false;
    }

    /** No ad is ever loaded. */
    public boolean isValid() {
        return false;
    }

    public void showAD(Activity activity) {
    }

    /** Loads nothing: reports no ad (code 5004) on the main thread. */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new AdError(5004, "no ad")));
    }
}

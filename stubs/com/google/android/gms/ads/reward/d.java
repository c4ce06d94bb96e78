// Plain stand-in for Google Mobile Ads under the obfuscated names the app uses: loads no ad, reports no-ad through the listener.
package com.google.android.gms.ads.reward;

/** [RewardedVideoAdListener] */
public interface d {
    /** [onRewarded] */
    void a(b rewardItem);

    /** [onRewardedVideoAdLoaded] */
    void a();

    /** [onRewardedVideoAdFailedToLoad] */
    void a(int errorCode);

    void b();

    void c();

    void d();

    void e();

    void f();
}

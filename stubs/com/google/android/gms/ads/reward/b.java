// Plain stand-in for Google Mobile Ads under the obfuscated names the app uses: loads no ad, reports no-ad through the listener.
package com.google.android.gms.ads.reward;

/** [RewardItem] */
public interface b {
}

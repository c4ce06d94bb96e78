// Plain stand-in for Google Mobile Ads under its public names: loads no ad, reports no-ad through the listener.
package com.google.android.gms.ads;

public abstract class AdListener {
    public abstract void onAdLoaded();

    public abstract void onAdFailedToLoad(int errorCode);

    public abstract void onAdOpened();

    public abstract void onAdClosed();

    public abstract void onAdLeftApplication();
}

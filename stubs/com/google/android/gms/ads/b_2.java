// Plain stand-in for Google Mobile Ads under the obfuscated names the app uses: loads no ad, reports no-ad through the listener.
package com.google.android.gms.ads;

/** [AdListener] */
public abstract class b_2 {
    /** [onAdLoaded] */
    public abstract void a();

    /** [onAdFailedToLoad] */
    public abstract void a(int errorCode);

    public abstract void b();

    /** [onAdClosed] */
    public abstract void c();

    public abstract void d();
}

// Plain stand-in for Google Mobile Ads under the obfuscated names the app uses: loads no ad, reports no-ad through the listener.
package com.google.android.gms.ads;

/** [AdRequest] */
public class d {
    private d() {
    }

    /** [AdRequest.Builder] */
    public static class a_2 {
        /** [build] */
        public d a() {
            return new d();
        }
    }
}

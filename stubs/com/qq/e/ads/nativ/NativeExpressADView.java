// Plain stand-in for the Tencent GDT ad SDK: loads no ad, reports no-ad through the listener.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;

/** The view of a loaded ad. The stand-in loads no ad, so it never creates one. */
public class NativeExpressADView extends View {
    private NativeExpressADView(Context context) {
        super(context);
    }

    public void destroy() {
    }

    /** No ad is ever bound to a view of the stand-in. */
    public AdData getBoundData() {
        return null;
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
    }

    public void preloadVideo() {
    }

    public void render() {
    }

    /** The bound ad's data; pattern type 2 is a video ad. */
    public interface AdData {
        int getAdPatternType();
    }
}

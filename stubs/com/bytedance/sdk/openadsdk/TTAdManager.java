// Plain stand-in for the Pangle (bytedance openadsdk) ad SDK: loads no ad, reports no-ad through the listener.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}

// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Replacement for the unavailable com.xiaotian utility library: device state queries, written
 * from its callers.
 */
public class UtilDevice {

    private final Context context;

    public UtilDevice(Context context) {
        this.context = context;
    }

    /**
     * @return whether the active network is connected
     */
    public boolean netWorkIsConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

/*
 * Static startup hook that receives the application and its preferences; its body is empty.
 */
package com.talretra.classschedule.common;

import android.app.Application;
import android.content.SharedPreferences;

public class AppInitHook {

    public static void onInit(Application application, SharedPreferences prefs) {
    }
}

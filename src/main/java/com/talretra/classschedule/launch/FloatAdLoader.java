package com.talretra.classschedule.launch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The floating banner over the splash: a Tencent express ad loaded into the view, which stays empty when there is no ad.
 */
public class FloatAdLoader {

    public FloatAdLoader(Activity activity, View view) {
        if (view instanceof ViewGroup) {
            new TencentAdLoader(activity, (ViewGroup) view);
        }
    }
}

package com.talretra.classschedule.common;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads view animations from anim resources.
 */
public class AnimationUtil {

    public static Animation loadAnimation(Context context, int animRes) {
        return AnimationUtils.loadAnimation(context, animRes);
    }
}

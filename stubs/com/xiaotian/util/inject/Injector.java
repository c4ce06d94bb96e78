// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.util.inject;

import android.app.Activity;

import java.lang.reflect.Field;

/**
 * Replacement for the unavailable com.xiaotian utility library: fills {@link InjectId} fields
 * with views found in an activity. Written from its callers.
 */
public class Injector {

    /**
     * Sets every @InjectId field of the activity's class and its superclasses below Activity to
     * findViewById(id). Call it after setContentView.
     */
    public static void injecting(Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectId inject = field.getAnnotation(InjectId.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(inject.id()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot set " + field, e);
                }
            }
        }
    }
}

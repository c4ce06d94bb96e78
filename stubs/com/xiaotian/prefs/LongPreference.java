// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.prefs;

import android.content.SharedPreferences;

/**
 * Replacement for the unavailable com.xiaotian utility library: a Long preference stored with
 * putLong, written from its callers.
 */
public class LongPreference extends Preference<Long> {

    private final long defaultValue;

    private LongPreference(String key, long defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
    }

    public static LongPreference of(String key, long defaultValue) {
        return new LongPreference(key, defaultValue);
    }

    @Override
    protected Long getDefault() {
        return defaultValue;
    }

    @Override
    protected Long read(SharedPreferences sp) {
        return sp.getLong(key, defaultValue);
    }

    @Override
    protected void write(SharedPreferences.Editor editor, Long value) {
        editor.putLong(key, value);
    }
}

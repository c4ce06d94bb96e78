// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.prefs;

import android.content.SharedPreferences;

/**
 * Replacement for the unavailable com.xiaotian utility library: an Integer preference stored with
 * putInt, written from its callers.
 */
public class IntegerPreference extends Preference<Integer> {

    private final int defaultValue;

    private IntegerPreference(String key, int defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
    }

    public static IntegerPreference of(String key, int defaultValue) {
        return new IntegerPreference(key, defaultValue);
    }

    @Override
    protected Integer getDefault() {
        return defaultValue;
    }

    @Override
    protected Integer read(SharedPreferences sp) {
        return sp.getInt(key, defaultValue);
    }

    @Override
    protected void write(SharedPreferences.Editor editor, Integer value) {
        editor.putInt(key, value);
    }
}

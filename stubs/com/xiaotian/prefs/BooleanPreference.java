// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.prefs;

import android.content.SharedPreferences;

/**
 * Replacement for the unavailable com.xiaotian utility library: a Boolean preference stored with
 * putBoolean, written from its callers.
 */
public class BooleanPreference extends Preference<Boolean> {

    private final boolean defaultValue;

    private BooleanPreference(String key, boolean defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
    }

    public static BooleanPreference of(String key, boolean defaultValue) {
        return new BooleanPreference(key, defaultValue);
    }

    @Override
    protected Boolean getDefault() {
        return defaultValue;
    }

    @Override
    protected Boolean read(SharedPreferences sp) {
        return sp.getBoolean(key, defaultValue);
    }

    @Override
    protected void write(SharedPreferences.Editor editor, Boolean value) {
        editor.putBoolean(key, value);
    }
}

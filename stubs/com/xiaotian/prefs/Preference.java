// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.prefs;

import android.content.SharedPreferences;

/**
 * Replacement for the unavailable com.xiaotian utility library: a typed value stored in
 * SharedPreferences under one key, with a default for when the key is absent. Written from its
 * callers.
 */
public abstract class Preference<T> {

    protected final String key;

    protected Preference(String key) {
        this.key = key;
    }

    public boolean isSet(SharedPreferences sp) {
        return sp.contains(key);
    }

    /**
     * @return the default when the key is absent, otherwise the stored value (a decode error is
     * thrown to the caller)
     */
    public T getPreference(SharedPreferences sp) {
        if (!sp.contains(key)) {
            return getDefault();
        }
        return read(sp);
    }

    /**
     * Like {@link #getPreference}, but a stored value that cannot be read gives the default.
     */
    public T getPreferenceNoError(SharedPreferences sp) {
        try {
            return getPreference(sp);
        } catch (RuntimeException e) {
            return getDefault();
        }
    }

    /**
     * Writes and commits the value. Null removes the key.
     */
    public void putPreference(SharedPreferences sp, T value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            write(editor, value);
        }
        editor.commit();
    }

    public void putDefault(SharedPreferences sp) {
        putPreference(sp, getDefault());
    }

    /**
     * @return the value given when the key is absent
     */
    protected abstract T getDefault();

    protected abstract T read(SharedPreferences sp);

    protected abstract void write(SharedPreferences.Editor editor, T value);
}

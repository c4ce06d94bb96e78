// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.prefs.text;

/**
 * Replacement for the unavailable com.xiaotian utility library: converts a value to and from the
 * text stored in SharedPreferences, written from its callers.
 */
public interface Mapper<T> {

    String formatValue(T value);

    T parseValue(String text);
}

// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.prefs;

import android.content.SharedPreferences;

import com.xiaotian.prefs.text.Mapper;

import java.util.ArrayList;

/**
 * Replacement for the unavailable com.xiaotian utility library: a preference stored as text
 * (plain strings, enum names, or any value through a {@link Mapper}). Written from its callers.
 */
public class StringPreference<T> extends Preference<T> {

    private final Mapper<T> mapper;
    /** The default as a value; used when defaultIsText is false. */
    private final T defaultValue;
    /** The default as stored text; used when defaultIsText is true. */
    private final String defaultText;
    private final boolean defaultIsText;

    private StringPreference(String key, Mapper<T> mapper, T defaultValue, String defaultText, boolean defaultIsText) {
        super(key);
        this.mapper = mapper;
        this.defaultValue = defaultValue;
        this.defaultText = defaultText;
        this.defaultIsText = defaultIsText;
    }

    public static Preference<String> of(String key, String defaultValue) {
        return new StringPreference<>(key, new Mapper<String>() {
            @Override
            public String formatValue(String value) {
                return value;
            }

            @Override
            public String parseValue(String text) {
                return text;
            }
        }, defaultValue, null, false);
    }

    /**
     * Stores the constant's name().
     */
    public static <E extends Enum<E>> Preference<E> ofEnum(String key, E defaultValue, final Class<E> cls) {
        return new StringPreference<>(key, new Mapper<E>() {
            @Override
            public String formatValue(E value) {
                return value == null ? null : value.name();
            }

            @Override
            public E parseValue(String text) {
                return text == null ? null : Enum.valueOf(cls, text);
            }
        }, defaultValue, null, false);
    }

    /**
     * The default is a value. An absent key gives a new copy of it made through the mapper, so
     * callers that change the returned object do not change the default.
     */
    public static <T> Preference<T> ofTypedValue(String key, T defaultValue, Mapper<T> mapper) {
        return new StringPreference<>(key, mapper, defaultValue, null, false);
    }

    /**
     * The default is stored text, parsed by the mapper when the key is absent.
     */
    public static <T> Preference<T> ofTypedValue(String key, String defaultText, Mapper<T> mapper) {
        return new StringPreference<>(key, mapper, null, defaultText, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T getDefault() {
        if (defaultIsText) {
            return defaultText == null ? null : mapper.parseValue(defaultText);
        }
        if (defaultValue == null) {
            return null;
        }
        String text = mapper.formatValue(defaultValue);
        if (text != null) {
            return mapper.parseValue(text);
        }
        // The mapper writes no text for this default (an empty person list gives null), so it
        // cannot copy it. A list default is still handed out as a new list.
        if (defaultValue instanceof ArrayList) {
            return (T) new ArrayList<>((ArrayList<?>) defaultValue);
        }
        return defaultValue;
    }

    @Override
    protected T read(SharedPreferences sp) {
        String text = sp.getString(key, null);
        return text == null ? null : mapper.parseValue(text);
    }

    @Override
    protected void write(SharedPreferences.Editor editor, T value) {
        putText(editor, mapper.formatValue(value));
    }

    @Override
    public void putDefault(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        if (defaultIsText) {
            putText(editor, defaultText);
        } else {
            putText(editor, defaultValue == null ? null : mapper.formatValue(defaultValue));
        }
        editor.commit();
    }

    private void putText(SharedPreferences.Editor editor, String text) {
        if (text == null) {
            editor.remove(key);
        } else {
            editor.putString(key, text);
        }
    }
}

// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.util;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * Replacement for the unavailable com.xiaotian utility library: "has content" tests, written from
 * its callers.
 */
public class UtilNotNull {

    /**
     * Null and JSONObject.NULL are false. A value whose runtime type is text, a collection, a map
     * or an object array is tested as that type; anything else non-null is true.
     */
    public static boolean check(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return false;
        }
        if (value instanceof CharSequence) {
            return check((CharSequence) value);
        }
        if (value instanceof Collection) {
            return check((Collection<?>) value);
        }
        if (value instanceof Map) {
            return check((Map<?, ?>) value);
        }
        if (value instanceof Object[]) {
            return check((Object[]) value);
        }
        return true;
    }

    public static boolean check(String value) {
        return value != null && value.length() > 0;
    }

    public static boolean check(CharSequence value) {
        return value != null && value.length() > 0;
    }

    public static boolean check(Collection<?> value) {
        return value != null && !value.isEmpty();
    }

    public static boolean check(Map<?, ?> value) {
        return value != null && !value.isEmpty();
    }

    /**
     * True only when the array is non-empty and every element passes {@link #check(Object)}.
     */
    public static boolean check(Object[] values) {
        if (values == null || values.length == 0) {
            return false;
        }
        for (Object value : values) {
            if (!check(value)) {
                return false;
            }
        }
        return true;
    }
}

// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Replacement for the unavailable com.xiaotian utility library: text encodings, written from its
 * callers.
 */
public class UtilSecurity {

    /**
     * @return the Base64 of the UTF-8 bytes of text, on one line
     */
    public static String encodeUTF8ToBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

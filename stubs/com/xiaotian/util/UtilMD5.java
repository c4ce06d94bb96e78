// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Replacement for the unavailable com.xiaotian utility library: MD5 digests, written from its
 * callers.
 */
public class UtilMD5 {

    /**
     * @return the MD5 of the UTF-8 bytes of s as 32 lower-case hex digits. The app stores these as
     * ids, so the format must not change.
     */
    public static String MD5(String s) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder builder = new StringBuilder(32);
        for (byte b : digest) {
            builder.append(Character.forDigit((b >> 4) & 0xf, 16));
            builder.append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}

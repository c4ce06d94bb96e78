// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.util;

import java.util.regex.Pattern;

/**
 * Replacement for the unavailable com.xiaotian utility library: text pattern tests, written from
 * its callers.
 */
public class UtilPatternMatcher {

    /** http:// or https://, a host, then an optional port and path without white space. */
    private static final Pattern URL = Pattern.compile("^https?://[A-Za-z0-9.-]+(:\\d+)?([/?#]\\S*)?$", Pattern.CASE_INSENSITIVE);

    public UtilPatternMatcher() {
    }

    public boolean matchURL(String text) {
        return text != null && URL.matcher(text.trim()).matches();
    }
}

// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.util;

/**
 * Replacement for the unavailable com.xiaotian utility library: the base class of the app's file
 * readers. The app uses none of its members, so it has none.
 */
public class UtilFile {

    public UtilFile() {
    }
}

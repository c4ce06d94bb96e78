// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.serializer.json;

/**
 * Replacement for the unavailable com.xiaotian utility library: a JSON to object mapping failure
 * with an error code in its message. Written from its callers.
 * Codes used by {@link JSONSerializer}: 1 = the class cannot be created, 2 = a field cannot be
 * filled from its JSON value.
 */
public class JSONSerializingException extends Exception {

    public JSONSerializingException(int code) {
        super("JSON serializing error, code " + code);
    }

    public JSONSerializingException(int code, Throwable cause) {
        super("JSON serializing error, code " + code, cause);
    }
}

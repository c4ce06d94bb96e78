// Replacement for the unavailable com.xiaotian utility library: blocking HTTP client and background-task runner, written from its callers.
package com.xiaotian.net;

/**
 * One form field. The value is sent as its toString(); null is sent as an empty string.
 */
public class HttpParam {

    final String name;
    final Object value;

    public HttpParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    String valueText() {
        return value == null ? "" : value.toString();
    }
}

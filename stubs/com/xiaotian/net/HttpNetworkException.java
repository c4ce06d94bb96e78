// Replacement for the unavailable com.xiaotian utility library: blocking HTTP client and background-task runner, written from its callers.
package com.xiaotian.net;

/**
 * A request that could not be completed: no connection, an I/O error, or a non-2xx answer.
 */
public class HttpNetworkException extends Exception {

    public HttpNetworkException(String message) {
        super(message);
    }

    public HttpNetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}

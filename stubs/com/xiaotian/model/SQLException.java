// Replacement for the unavailable com.xiaotian utility library: annotation-driven SQLite entities, written from its callers.
package com.xiaotian.model;

/**
 * Thrown when a row cannot be mapped to an entity.
 */
public class SQLException extends Exception {

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}

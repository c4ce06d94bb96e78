// Replacement for the unavailable com.xiaotian utility library: annotation-driven SQLite entities, written from its callers.
package com.xiaotian.model;

/**
 * Column types. TEXT is stored as TEXT, the others as INTEGER.
 */
public enum SQLColumnType {
    TEXT, INTEGER, LONG, SHORT
}

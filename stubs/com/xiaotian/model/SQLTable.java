// Replacement for the unavailable com.xiaotian utility library: annotation-driven SQLite entities, written from its callers.
package com.xiaotian.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The database file, table name and schema version of an entity.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SQLTable {

    String databaseName();

    DatabaseNameType databaseType();

    /** The table name. */
    String name();

    int version();

    enum DatabaseNameType {
        /** databaseName is the file name as given. */
        CONSTANT
    }
}

// Replacement for the unavailable com.xiaotian utility library: annotation-driven SQLite entities, written from its callers.
package com.xiaotian.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose fields map to the columns of an SQLite table.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SQLEntity {
}

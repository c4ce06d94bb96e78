// Replacement for the unavailable com.xiaotian utility library: annotation-driven SQLite entities, written from its callers.
package com.xiaotian.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The key field. It maps to the column _id INTEGER PRIMARY KEY AUTOINCREMENT.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SQLId {
}

// Replacement for the unavailable com.xiaotian utility library: annotation-driven SQLite entities, written from its callers.
package com.xiaotian.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A stored field. An empty name means the field name; an empty defaultValue means no DEFAULT;
 * persistent = false marks a field that is not stored.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SQLColumn {

    String name() default "";

    SQLColumnType type() default SQLColumnType.TEXT;

    String defaultValue() default "";

    boolean persistent() default true;
}

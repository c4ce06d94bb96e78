// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.serializer.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for the unavailable com.xiaotian utility library: maps a field to a JSON key.
 * Written from its callers.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JSONField {

    /** Short form of {@link #name()}. */
    String value() default "";

    /** The JSON key; when both name and value are empty the field's own name is used. */
    String name() default "";

    /**
     * Value type code: 2 = Long, 3 = String, 5 = Integer; 0 (omitted) means the field's Java type.
     * Every code the app uses agrees with its field's Java type, which is what
     * {@link JSONSerializer} reads.
     */
    int type() default 0;

    /** False leaves the field out of JSON output. */
    boolean serialize() default true;
}

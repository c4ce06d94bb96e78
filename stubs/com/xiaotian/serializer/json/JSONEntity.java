// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.serializer.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for the unavailable com.xiaotian utility library: marks a class whose fields are
 * mapped from JSON with {@link JSONField}. Written from its callers.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JSONEntity {
}

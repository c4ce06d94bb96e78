// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.util.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for the unavailable com.xiaotian utility library: names the view id that
 * {@link Injector} puts into a View field. Written from its callers.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectId {
    int id();
}

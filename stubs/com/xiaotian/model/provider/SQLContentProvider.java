// Replacement for the unavailable com.xiaotian utility library: entities served through a ContentProvider, written from its callers.
package com.xiaotian.model.provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The provider authority and path of an entity: its URI is content://authorities/contentPath.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SQLContentProvider {

    String authorities();

    String contentPath();
}

// Replacement for the unavailable com.xiaotian utility library: entities served through a ContentProvider, written from its callers.
package com.xiaotian.model.provider;

import android.net.Uri;

public class UtilSQLContentProviderAnnotation {

    /**
     * content://<authorities>/<contentPath> from the entity's @SQLContentProvider.
     */
    public static Uri getContentURI(Class<?> entity) {
        SQLContentProvider provider = entity.getAnnotation(SQLContentProvider.class);
        if (provider == null) {
            throw new IllegalArgumentException(entity.getName() + " has no @SQLContentProvider");
        }
        return new Uri.Builder()
                .scheme("content")
                .authority(provider.authorities())
                .appendPath(provider.contentPath())
                .build();
    }
}

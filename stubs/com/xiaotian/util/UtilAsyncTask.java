// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.util;

import android.os.AsyncTask;

/**
 * Replacement for the unavailable com.xiaotian utility library: runs an AsyncTask on the thread
 * pool, written from its callers.
 */
public class UtilAsyncTask {

    /**
     * The caller's params array is handed to the task as it is.
     */
    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}

// Replacement for the unavailable com.xiaotian utility library: blocking HTTP client and background-task runner, written from its callers.
package com.xiaotian.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs RequestTasks in the AsyncTask style: doInBackground on a worker thread, then
 * onPostExecute, and any onProgressUpdate sent from the worker, on the main thread. A task whose
 * doInBackground throws gets onPostExecute(null).
 */
public class HttpAsyncExecutor {

    private static final String TAG = "HttpAsyncExecutor";
    private static HttpAsyncExecutor instance;

    private final Executor executor;

    private HttpAsyncExecutor() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "HttpAsyncExecutor-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static synchronized HttpAsyncExecutor getInstance() {
        if (instance == null) {
            instance = new HttpAsyncExecutor();
        }
        return instance;
    }

    /**
     * Runs the task with no params: doInBackground gets an empty array of the task's Params type.
     */
    public <P> void execute(Context context, RequestTask<P, ?, ?> task) {
        run(task, emptyParams(task));
    }

    /**
     * Runs the task with the caller's array, passed to doInBackground unchanged.
     */
    public <P> void execute(Context context, RequestTask<P, ?, ?> task, P[] params) {
        run(task, params);
    }

    /**
     * Runs the task with the single param wrapped in a Context[].
     */
    public void execute(Context context, RequestTask<Context, ?, ?> task, Context param) {
        run(task, new Context[]{param});
    }

    private <P, R> void run(final RequestTask<P, ?, R> task, final P[] params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                R result = null;
                try {
                    result = task.doInBackground(params);
                } catch (Exception e) {
                    Log.w(TAG, "doInBackground failed", e);
                }
                final R delivered = result;
                task.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(delivered);
                    }
                });
            }
        });
    }

    /**
     * An empty P[] whose element type is the task's Params type argument, so that a subclass
     * declaring doInBackground(String...) receives a String[]. Raw tasks get an Object[].
     */
    @SuppressWarnings("unchecked")
    private static <P> P[] emptyParams(RequestTask<P, ?, ?> task) {
        Class<?> cls = task.getClass();
        while (cls != null && cls.getSuperclass() != RequestTask.class) {
            cls = cls.getSuperclass();
        }
        Class<?> element = Object.class;
        if (cls != null && cls.getGenericSuperclass() instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
            if (argument instanceof ParameterizedType) {
                argument = ((ParameterizedType) argument).getRawType();
            }
            if (argument instanceof Class) {
                element = (Class<?>) argument;
            }
        }
        return (P[]) Array.newInstance(element, 0);
    }

    public static abstract class RequestTask<Params, Progress, Result> {

        final Handler mainHandler = new Handler(Looper.getMainLooper());

        public RequestTask() {
        }

        /** Runs on a worker thread. */
        protected abstract Result doInBackground(Params... params) throws HttpNetworkException;

        /** Runs on the main thread with the result, or null when doInBackground threw. */
        protected void onPostExecute(Result result) {
        }

        /** Runs on the main thread with the values given to sendProgressUpdate. */
        protected void onProgressUpdate(Progress... values) {
        }

        /** May be called from the worker thread; delivers the values to onProgressUpdate. */
        @SafeVarargs
        protected final void sendProgressUpdate(final Progress... values) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }
}

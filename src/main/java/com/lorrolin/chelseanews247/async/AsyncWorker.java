package com.lorrolin.chelseanews247.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared executor that runs doInBackground, and the main-looper handler that delivers the
 * results of AsyncTask on the UI thread.
 */
public class AsyncWorker {
    private static AsyncWorker instance;

    /**
     * A cached pool makes threads on demand and reuses idle ones, with no upper bound on their
     * number.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized, so two first callers can't create two instances, each with its own pool.
     */
    public static synchronized AsyncWorker getInstance() {
        if (instance == null) {
            instance = new AsyncWorker();
        }
        return instance;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public Handler getHandler() {
        return handler;
    }
}

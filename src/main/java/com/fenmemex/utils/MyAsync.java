package com.fenmemex.utils;

import android.os.AsyncTask;

public class MyAsync
{
    /**
     * Starts the given task on the thread pool, so that a long download does not hold back
     * another screen task started after it (e.g. a cached-list search).
     */
    public static void callAsync(AsyncTask<Void, Void, Void> task)
    {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

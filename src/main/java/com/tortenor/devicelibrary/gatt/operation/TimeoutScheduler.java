package com.tortenor.devicelibrary.gatt.operation;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

/**
 * Used to schedule operation timeouts.
 *
 * See [TimeoutTask] for main functionality.
 */
public final class TimeoutScheduler {
    static AsyncTask < OperationQueue.TimeoutRequest, Void, Integer > schedule (final int timeoutMs, @NonNull final Operation operation, @NonNull final OperationQueue queue) {
        // Run on the thread pool, so each wait begins at once, alongside the waits of other queues
        // and other tasks.
        return new TimeoutTask ().executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, new OperationQueue.TimeoutRequest (timeoutMs, operation, queue));
    }
}

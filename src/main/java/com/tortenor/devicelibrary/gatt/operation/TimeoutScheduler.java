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
        // execute runs tasks on the shared serial executor of AsyncTask, so a new wait begins only
        // after earlier tasks finish.
        return new TimeoutTask ().execute (new OperationQueue.TimeoutRequest (timeoutMs, operation, queue));
    }
}

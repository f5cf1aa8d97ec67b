package com.tortenor.devicelibrary.gatt.operation;

import android.bluetooth.BluetoothGatt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.core.callback.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents some single asynchronous operation which must be run to completion in a BluetoothGatt
 * queue. Priority-based comparison is established for the default priority to establish placement
 * among priority-based queues and concrete mechanisms.
 */
public abstract class Operation implements Comparable {
    /**
     * Statuses the queue retries for this operation on top of its fixed set; empty unless a
     * subclass passes some.
     */
    @NonNull
    private final List < Integer > expectedStatuses;

    /**
     * Timeout in milliseconds.
     */
    int timeout = 12000;

    /**
     * The configured priority level.
     */
    private final int priority;

    /**
     * Callback to be notified when the operation is completed.
     */
    @Nullable
    private final ResponseHandler < Integer > callback;

    /**
     * Raised by one at the start of each execute; once it reaches 2 the queue stops retrying, so
     * an operation runs at most twice.
     */
    int executionCount;

    Operation (@Nullable ResponseHandler < Integer > callback) {
        this (callback, 1, new ArrayList < Integer > ());
    }

    /**
     * Gives priority 0, so the operation waits behind every queued priority-1 operation.
     */
    Operation (@Nullable final ResponseHandler < Integer > callback, final byte longTimeout) {
        this (callback, 0, new ArrayList < Integer > ());
    }

    private Operation (@Nullable final ResponseHandler < Integer > callback,
                       final int priority,
                       @NonNull final List < Integer > expectedStatuses) {
        this.callback = callback;
        this.priority = priority;
        this.expectedStatuses = expectedStatuses;
    }

    Operation (@Nullable final ResponseHandler < Integer > callback,
               final @NonNull List < Integer > expectedStatuses) {
        this (callback, 1, expectedStatuses);
    }

    /**
     * Deliver a result to the callback of the concrete operation.
     *
     * @param status the return status from the asynchronous operation .
     */
    public final void deliverResult (final int status) {
        if (callback != null) {
            callback.onResponse (status);
        }
    }

    public final boolean hasFailedTooOften () {
        return this.executionCount >= 2;
    }

    /**
     * Executes the operation.
     *
     * @param gatt the hosting gatt or service instance being used by the device for this operation.
     * @return true if the operation was started, false if not.
     */
    public abstract boolean execute (@Nullable final BluetoothGatt gatt);

    /**
     * Function that checks if a status is expected for this operation in addition to BluetoothGatt.GATT_SUCCESS.
     *
     * @param status Status to compare with
     * @return True if status is in expected statuses
     */
    final boolean isExpectedStatus (final int status) {
        return this.expectedStatuses.contains (status);
    }

    @Override
    public int compareTo (@NonNull final Object object) {
        // Higher priority is polled first: a priority-1 operation against a priority-0 one gives
        // compare(0, 1) = -1, so it sorts ahead. Equal priorities give 0, and PriorityQueue keeps
        // no order among them.
        return Integer.compare (((Operation) object).priority, this.priority);
    }
}

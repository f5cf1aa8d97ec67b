package com.tortenor.devicelibrary.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortenor.devicelibrary.gatt.BleCommunicator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.PriorityQueue;

/**
 * Holds the queue of operations and their associated timeouts.
 *
 * @property gatt   gatt connection instance used internally for the asynchronous sections of the
 * method.
 * @property device the communicator instance which this operations queue serves.
 */
public final class OperationQueue {
    /**
     * The class logger.
     */
    @NonNull
    private final Logger log = LoggerFactory.getLogger (this.getClass ());

    /**
     * The queue of active operations. It is automatically sorted based on the operation priorities.
     */
    @NonNull
    public final PriorityQueue < Operation > queue = new PriorityQueue <> ();

    /**
     * The task executing a timeout.
     */
    @Nullable
    private AsyncTask < TimeoutRequest, Void, Integer > timeoutTask;

    /**
     * May be null; every operation then fails to start and ends with status 250 after two
     * attempts.
     */
    @Nullable
    private final BluetoothGatt gatt;

    @NonNull
    private final BleCommunicator device;

    /**
     * The operation currently running.
     */
    @Nullable
    public Operation currentOperation;

    @NonNull
    private final TimeoutScheduler scheduler;

    /**
     * Initializes a new OperationQueue instance with reference to the active gatt configuration
     * for the relevant device instance.
     *
     * @param gatt      gatt connection instance used to execute the operations.
     * @param device    the communicator instance which this operations queue serves.
     * @param scheduler the scheduler used for operation timeouts.
     */
    public OperationQueue (@Nullable final BluetoothGatt gatt, @NonNull final BleCommunicator device, @NonNull final TimeoutScheduler scheduler) {
        this.gatt = gatt;

        this.currentOperation = null;

        this.device = device;

        this.scheduler = scheduler;
    }

    /**
     * Checks if the current operation should be retried because of a status condition.
     *
     * @param status Status to retry on
     * @return True if the current operation should be retried, false otherwise
     */
    private boolean shouldRetry (final int status) {
        // Expected statuses and 137, 250, 249 and 133 are retried.
        return !this.currentOperation.hasFailedTooOften () && (this.currentOperation.isExpectedStatus (status) || (status == 137) || (status == 250) || (status ==
                249) || (status == 133));
    }

    /**
     * Retries the current operation.
     */
    private void retryCurrent () {
        // The timeout of the run being retried ends here, so only the retry's own can fire.
        this.cancelTimeout ();
        // Retry the current step.
        this.scheduleTimeout ();
        // execute has already raised the count to 2, so the 250 reported here is not retried but
        // delivered to the caller.
        if (!this.currentOperation.execute (this.gatt)) {
            this.onOperationComplete (250);

            this.runNext ();
        }
    }

    /**
     * Schedules a timeout for the current operation.
     */
    private void scheduleTimeout () {
        // The timeout starts before execute, so it also covers the time execute itself takes.
        this.timeoutTask = this.scheduler.schedule (this.currentOperation.timeout, this.currentOperation, this);
    }

    /**
     * Pulls and runs the next item from the queue. Does nothing if the device is disconnected,
     * another operation is active or the queue is empty.
     */
    public final void runNext () {
        // The monitor is reentrant, so nested calls back into runNext through onOperationComplete
        // on the same thread do not deadlock.
        synchronized (this) {
            // Verify that the primary GATT connection is still connected. If it is
            // disconnected, exit the call stack.
            if (!this.device.isConnected ()) {
                // While disconnected, operations stay in the queue untouched and wait for a later
                // runNext.
                return;
            }

            // Verify that there is no active operation.
            if (this.currentOperation != null) {
                // Only one operation is in flight at a time; the next starts only after
                // onOperationComplete clears this one.
                return;
            }

            // Halt any dispatched timeouts before triggering the next operation to run.
            this.cancelTimeout ();

            // If the queue is empty, there is nothing to run.
            if (this.queue.size () == 0) {
                this.currentOperation = null;

                return;
            }

            // Take the next operation to execute.
            this.currentOperation = this.queue.poll ();
            if (this.currentOperation == null) {
                return;
            }

            // Dispatch the execute sequence for the last procured operation. On failure, report
            // status 250 and cancel the timeout.
            this.scheduleTimeout ();
            // A start failure is reported as status 250 and goes through the same retry rules as a
            // failed callback.
            if (!this.currentOperation.execute (this.gatt)) {
                this.cancelTimeout ();

                this.onOperationComplete (250);
            }
        }
    }

    /**
     * Posts back to the operation queue that the current operation has completed. This registers the
     * operation as finished and results in the next operation being pulled from the queue.
     *
     * @param status Status after operation completion
     */
    public final void onOperationComplete (final int status) {
        // With no current operation, for example a timeout arriving late, the call only tries to
        // start the next operation.
        if (this.currentOperation == null) {
            // Nothing to complete.
        } else {
           // A retried operation stays current and is not put back into the queue, so
           // higher-priority operations enqueued meanwhile still wait.
           if (this.shouldRetry (status)) {
                this.retryCurrent ();

                return;
            }

            // Indicate that the operation is completed and set the current operation to null to
            // releases it for any potential successive operations pushed by the system.
            this.currentOperation.deliverResult (status);

            // Cleared only after the callback, so an operation enqueued from inside that callback
            // waits in the queue and is started by runNext below.
            this.currentOperation = null;
        }

        // Continue execution of the stored items in the queue.
        this.runNext ();
    }

    /**
     * Adds the desired operation to the queue to be run if the queue is currently free.
     *
     * @param operation The Operation instance to run
     */
    public final void enqueue (@NonNull final Operation operation) {
        synchronized (this) {
            // Adding always succeeds; whether the operation starts now depends on the connection
            // and idle checks in runNext.
            this.queue.add (operation);

            this.runNext ();
        }
    }

    /**
     * Cancels the running timeout task, if any.
     */
    public final void cancelTimeout () {
        if (this.timeoutTask != null) {
            // cancel(true) also interrupts the waiting thread, so the task wakes early and, being
            // cancelled, reports nothing.
            this.timeoutTask.cancel (true);
        }
    }

    public static final class Lock {
    }

    /**
     * Holds the required values to execute a timeout request
     *
     * @param timeoutMs Timeout in milliseconds
     * @param operation Operation to use for results
     * @param queue     Queue to use to post finished operation
     */
    /* package */

    static final class TimeoutRequest {
        /* package */

        final int timeoutMs;

        @NonNull
        /* package */
        final Operation operation;

        @NonNull
        /* package */
        final OperationQueue queue;

        /* package */

        TimeoutRequest (final int timeoutMs, @NonNull final Operation operation, @NonNull final OperationQueue queue) {
            this.timeoutMs = timeoutMs;
            this.operation = operation;
            this.queue = queue;
        }
    }
}

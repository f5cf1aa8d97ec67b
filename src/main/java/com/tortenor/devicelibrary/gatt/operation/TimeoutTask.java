package com.tortenor.devicelibrary.gatt.operation;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation class for timeout scheduler. Waits for the timeout of an operation and reports
 * status 249 to the hosting queue unless it is cancelled first.
 */
final class TimeoutTask extends AsyncTask < OperationQueue.TimeoutRequest, Void, Integer > {

    /**
     * The class logger.
     */
    @NonNull
    private final Logger log = LoggerFactory.getLogger (this.getClass ());

    /**
     * The queue used for the timeout operation.
     */
    @NonNull
    private OperationQueue queue;

    private Integer waitForTimeout (final OperationQueue.TimeoutRequest... params) {
        synchronized (this) {
            // Stored for onPostExecute, which runs on the main thread after this method returns.
            this.queue = params[0].queue;

            try {
                // Wakes when the time elapses, on notifyAll from onCancelled, or on the interrupt
                // from cancel(true).
                this.wait (params[0].timeoutMs);
            } catch (final InterruptedException e) {
                // Raised if the thread is interrupted while waiting.
            }

            // Report the timeout only if the task was not cancelled.
            if (!this.isCancelled ()) {
                // 249 goes through onPostExecute to onOperationComplete, which may retry the
                // operation once.
                return 249;
            }

            // A cancelled task never reaches onPostExecute, so this null is not delivered.
            return null;
        }
    }

    @Override
    protected final Integer doInBackground (final OperationQueue.TimeoutRequest[] params) {
        return this.waitForTimeout (params);
    }

    @Override
    protected final void onCancelled () {
        synchronized (this) {
            super.onCancelled ();

            this.notifyAll ();
        }
    }

    @Override
    protected final void onPostExecute (final Integer result) {
        this.queue.onOperationComplete (result);
    }
}

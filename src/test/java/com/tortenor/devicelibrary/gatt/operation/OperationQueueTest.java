/*
 * Tests OperationQueue timeouts with operations the simulated device never answers. Each queue
 * gets a BleCommunicator for one fixed address, whose connectionState is set to 2 directly, and
 * its own TimeoutScheduler. Operations log every run and every final status to log. The tests
 * expect a timed-out operation to run once more, then fail with 249, then let the next one start.
 * They also expect two links to time out independently, and a retry to get a new timeout of its
 * own.
 */
package com.tortenor.devicelibrary.gatt.operation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.common.core.callback.ResponseHandler;
import com.tortenor.devicelibrary.gatt.BleCommunicator;
import com.tortenor.devicelibrary.gatt.GattEventDispatcher;
import com.tortenor.headphones.AppTestRunner;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class OperationQueueTest {
    private static final String ADDRESS = "00:11:22:AA:BB:CC";
    private final List<String> log = new ArrayList<>();

    @Test
    public void anUnansweredOperationTimesOutIsRunOnceMoreThenFailsWith249AndTheNextRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BleCommunicator link = new BleCommunicator(app,
                ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(ADDRESS),
                new GattEventDispatcher(null, ADDRESS), null, new Handler(Looper.getMainLooper()), new OperationQueue.Lock());
        // Set directly instead of by connecting, so no GATT connection is made.
        link.connectionState = 2;
        OperationQueue queue = new OperationQueue(null, link, new TimeoutScheduler());
        queue.enqueue(unanswered("read"));
        queue.enqueue(unanswered("write"));

        // Polls up to about 2 s, idling the main looper where the timeout reports.
        for (int i = 0; i < 100 && !log.contains("read 249"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // write starts only after read has failed; the test does not wait for write's outcome.
        assertEquals(Arrays.asList("run read", "run read", "read 249", "run write"), log);
    }

    /** An operation the device never answers, with a short timeout of its own. */
    private Operation unanswered(String name) {
        return unanswered(name, 200, false);
    }

    @Test
    public void theTimeoutsOfTwoLinksRunSideBySide() throws Exception {
        // The long wait of one link does not hold back the short one of the other.
        queue().enqueue(unanswered("long", 600, false));
        queue().enqueue(unanswered("short", 100, false));
        idleUntil("long 249");
        assertEquals(Arrays.asList("run long", "run short", "run short", "short 249", "run long", "long 249"), log);
    }

    @Test
    public void aRetryAfterAFailedStartOrARetryableAnswerRunsUnderItsOwnTimeoutAlone() throws Exception {
        OperationQueue queue = queue();
        // flaky's first start fails, so it runs again and then times out into 249 before read
        // starts.
        queue.enqueue(unanswered("flaky", 200, true));
        queue.enqueue(unanswered("read", 1000, false));
        queue.enqueue(unanswered("write", 5000, false));
        idleUntil("run read");
        idle(500);
        // 133 from the link: the read runs again, and is answered after its first timeout would have ended.
        queue.onOperationComplete(133);
        idle(700);
        // This answer comes about 1200 ms after read first started, past its first timeout. "read
        // 0" rather than 249 shows the retry's timer started again at the rerun.
        queue.onOperationComplete(0);
        // Cancels write's pending timeout, so nothing more is logged after the assertion.
        queue.cancelTimeout();
        assertEquals(Arrays.asList("run flaky", "run flaky", "flaky 249", "run read", "run read", "read 0", "run write"), log);
    }

    private OperationQueue queue() {
        Application app = RuntimeEnvironment.getApplication();
        BleCommunicator link = new BleCommunicator(app,
                ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(ADDRESS),
                new GattEventDispatcher(null, ADDRESS), null, new Handler(Looper.getMainLooper()), new OperationQueue.Lock());
        link.connectionState = 2;
        return new OperationQueue(null, link, new TimeoutScheduler());
    }

    /** An operation the device never answers, with the given timeout; its first start fails if failsFirst. */
    private Operation unanswered(String name, int timeout, boolean failsFirst) {
        Operation operation = new Operation(new ResponseHandler<Integer>() {
            @Override
            public void onResponse(Integer status) {
                log.add(name + " " + status);
            }
        }) {
            @Override
            public boolean execute(BluetoothGatt gatt) {
                // Counted like every operation, so the queue can limit the runs.
                executionCount++;
                log.add("run " + name);
                // Reports a failed start only on the first run, and only when failsFirst is set.
                return executionCount > 1 || !failsFirst;
            }
        };
        // The timeout in milliseconds; the tests use it to order events, such as 100 against 600.
        operation.timeout = timeout;
        return operation;
    }

    /**
     * Waits in wall-clock time and drains the main looper every 20 ms, so timeouts can report
     * while it waits.
     */
    private void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper, where timeouts report, until the entry is logged or 2 s pass. */
    private void idleUntil(String entry) throws InterruptedException {
        for (int i = 0; i < 100 && !log.contains(entry); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

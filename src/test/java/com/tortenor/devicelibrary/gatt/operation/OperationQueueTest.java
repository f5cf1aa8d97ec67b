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
        link.connectionState = 2;
        OperationQueue queue = new OperationQueue(null, link, new TimeoutScheduler());
        queue.enqueue(unanswered("read"));
        queue.enqueue(unanswered("write"));

        for (int i = 0; i < 100 && !log.contains("read 249"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("run read", "run read", "read 249", "run write"), log);
    }

    /** An operation the device never answers, with a short timeout of its own. */
    private Operation unanswered(String name) {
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
                return true;
            }
        };
        operation.timeout = 200;
        return operation;
    }
}

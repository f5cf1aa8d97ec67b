package com.tortenor.devicelibrary.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.core.callback.ResponseHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every constructor gives priority 1. The three-argument forms keep the 12000 ms default; the
 * four-argument forms take 36000 ms. Passing a byte selects the form with no extra status, an int
 * the form that adds one.
 */
public final class WriteOperation extends Operation {
    @NonNull
    private final Logger log = LoggerFactory.getLogger (this.getClass ());

    @NonNull
    private final BluetoothGattCharacteristic characteristic;
    @NonNull
    private final byte[] value;

    public WriteOperation (@NonNull final BluetoothGattCharacteristic characteristic, @NonNull final String value, @NonNull final ResponseHandler < Integer > callback) {
        // The string is encoded as UTF-8: "A" becomes [65], and non-ASCII characters take several
        // bytes each.
        this (characteristic, value.getBytes (Charset.forName ("UTF-8")), callback);
    }

    private WriteOperation (@NonNull final BluetoothGattCharacteristic characteristic, @NonNull final byte[] value, @NonNull final ResponseHandler < Integer > callback) {
        super (callback, new ArrayList < Integer > ());
        this.characteristic = characteristic;
        // The array is copied, so later changes to the caller's array do not alter a queued write.
        this.value = Arrays.copyOf (value, value.length);
    }

    public WriteOperation (@NonNull final BluetoothGattCharacteristic characteristic, @NonNull final byte[] value, @NonNull final ResponseHandler < Integer > callback, final byte longTimeout) {
        this (characteristic, value, callback, new ArrayList < Integer > ());
    }

    public WriteOperation (@NonNull final BluetoothGattCharacteristic characteristic, @NonNull final byte[] value, @NonNull final ResponseHandler < Integer > callback, final int expectedStatus) {
        // This single status is retried in addition to the queue's fixed set, still within the
        // limit of two executions.
        this (characteristic, value, callback, Collections.singletonList (expectedStatus));
    }

    private WriteOperation (@NonNull final BluetoothGattCharacteristic characteristic,
                            @NonNull final byte[] value,
                            @NonNull final ResponseHandler < Integer > callback,
                            @NonNull final List < Integer > expectedStatuses) {
        super (callback, expectedStatuses);
        this.characteristic = characteristic;
        this.value = Arrays.copyOf (value, value.length);
        this.timeout = 36000;
    }

    /**
     * Pushes a request to write a respective byteValue to the local characteristic and synchronize
     * it with a remote port on a connected device.
     *
     * @param gatt the connection instance or service instance used to host the characteristic and
     * send the write message to the one or more connected devices.
     */
    @Override
    public final boolean execute (@Nullable final BluetoothGatt gatt) {
        // Increment the execution count for this operation; it limits the number of retries.
        this.executionCount++;

        // Associate the byteValue with the local characteristic before dispatch. The next step,
        // writing the characteristic uses this byteValue.
        this.characteristic.setValue (value);

        // The value is applied at execute rather than at construction, so several queued writes to
        // the same characteristic object each send their own bytes.
        return (gatt != null) ? gatt.writeCharacteristic (this.characteristic) : false;
    }

    /**
     * Used for printing various information about the operation during diagnostics.
     */
    @Override
    public final String toString () {
        return "WriteOperation { UUID: " + this.characteristic.getUuid () + ", " +
                "byteValue: " + Arrays.toString (this.value) + ", " +
                "ExecutionCount: " + this.executionCount + "}";
    }
}

package com.tortenor.devicelibrary.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.core.callback.ResponseHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a read operation to be run against a given BluetoothGattCharacteristic instance.
 *
 * @property characteristic the characteristic targeted by the operation.
 */
public final class ReadOperation extends Operation {
    @NonNull
    private final Logger log = LoggerFactory.getLogger (this.getClass ());

    @NonNull
    private final BluetoothGattCharacteristic characteristic;

    /**
     * Priority 1 with the default 12000 ms timeout and no extra retry statuses, so only the
     * queue's fixed statuses are retried, and at most once.
     */
    public ReadOperation (@NonNull final BluetoothGattCharacteristic characteristic, @Nullable final ResponseHandler < Integer > callback) {
        super (callback);
        this.characteristic = characteristic;
    }

    /**
     * Requests a read of the characteristic from the remote device.
     *
     * @param gatt the hosting gatt instance or service connection instance used to access remote
     * devices.
     */
    @Override
    public final boolean execute (@Nullable final BluetoothGatt gatt) {
        // Increment the execution count for this operation; it limits the number of retries.
        this.executionCount++;

        // Dispatch the characteristic read method if the gatt instance is still valid.
        return gatt != null ? gatt.readCharacteristic (this.characteristic) : false;
    }

    @Override
    public final String toString () {
        // An executionCount of 2 here means the read has already been retried once.
        return "ReadOperation { UUID: " + this.characteristic.getUuid () + ", " +
                "executionCount: " + this.executionCount + "}";
    }
}

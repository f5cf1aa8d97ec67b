package com.tortenor.devicelibrary.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.core.callback.ResponseHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances of this concrete class are used to push encoded integer values to characteristic
 * instances.
 *
 * @property characteristic the characteristic to which the write operation is being pushed.
 * @property intValue       the integer value to write to the target characteristic.
 */
public final class IntWriteOperation extends Operation {
    @NonNull
    private final Logger log = LoggerFactory.getLogger (this.getClass ());

    @NonNull
    private final BluetoothGattCharacteristic characteristic;

    /**
     * The integer value to write to the target characteristic
     */
    private final int intValue;

    /**
     * Always FORMAT_UINT8 at offset 0, so exactly one byte is written.
     */
    private final int formatType;

    private final int offset;

    public IntWriteOperation (@NonNull final BluetoothGattCharacteristic characteristic, final int intValue, @Nullable final ResponseHandler < Integer > callback) {
        // Priority 1 with the default 12000 ms timeout and no extra retry statuses.
        super (callback);
        this.characteristic = characteristic;
        this.intValue = intValue;
        // Only the low 8 bits are sent: 5 becomes [5], 300 becomes [44] and -1 becomes [255].
        this.formatType = BluetoothGattCharacteristic.FORMAT_UINT8;
        this.offset = 0;
    }

    /**
     * Pushes a request to write a respective value to the local characteristic and synchronize
     * it with a remote port on a connected device.
     *
     * @param gatt the connection instance or service instance used to host the characteristic and
     * send the write message to the one or more connected devices.
     */
    @Override
    public final boolean execute (@Nullable final BluetoothGatt gatt) {
        // Increment the execution count for this operation; it limits the number of retries.
        this.executionCount++;

        // Associate the value with the local characteristic before dispatch. The next step,
        // writing the characteristic uses this value.
        this.characteristic.setValue (this.intValue,
                this.formatType,
                this.offset);

        // As in WriteOperation, the value is set at execute so other writes to the same
        // characteristic object cannot replace it while this one waits.
        return (gatt != null) ? gatt.writeCharacteristic (this.characteristic) : false;
    }

    /**
     * Used for printing various information about the operation during diagnostics.
     */
    @Override
    public final String toString () {
        return "IntWriteOperation { UUID: " +
                this.characteristic.getUuid () + ", " +
                "intValue: " +
                this.intValue + ", " +
                "ExecutionCount: " +
                this.executionCount + "}";
    }
}

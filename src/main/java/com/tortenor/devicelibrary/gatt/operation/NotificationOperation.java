package com.tortenor.devicelibrary.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.core.callback.ResponseHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.UUID;

/**
 * Event concrete implementation for activating and deactivating notification data for the given
 * characteristic UUID.
 *
 * @property characteristic the characteristic to listen for notifications.
 * @property enable         value indicating whether the notification is to be enabled or disabled.
 */
public final class NotificationOperation extends Operation {
    /**
     * The client configuration object descriptor identifier.
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString ("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The class logger.
     */
    @NonNull
    private final Logger log = LoggerFactory.getLogger (this.getClass ());

    /**
     * The characteristic to listen for notifications.
     */
    @NonNull
    private final BluetoothGattCharacteristic characteristic;

    /**
     * Value indicating whether the notification is to be enabled or disabled.
     */
    private final boolean enable;

    public NotificationOperation (@NonNull final BluetoothGattCharacteristic characteristic, final boolean enable, @Nullable final ResponseHandler < Integer > callback) {
        // The byte constructor gives priority 0, so this waits behind queued reads and writes,
        // which all use priority 1.
        super (callback, (byte) 0);
        this.characteristic = characteristic;
        this.enable = enable;
        // Replaces the default 12000 ms timeout with 16000 ms.
        this.timeout = 16000;
    }

    /**
     * Writes the client configuration descriptor of the characteristic and sets the local
     * notification state for it.
     *
     * @param gatt the active gatt or device instance over which services and characteristics are
     * being abstracted from.
     */
    @Override
    public final boolean execute (@Nullable final BluetoothGatt gatt) {
        // Increment the execution count for this operation; it limits the number of retries.
        this.executionCount++;

        // The client configuration descriptor may be missing on a characteristic.
        final BluetoothGattDescriptor notificationDescriptor = characteristic.getDescriptor (CLIENT_CONFIG_DESCRIPTOR_UUID);
        // A missing configuration descriptor or a null gatt returns false without writing, which
        // the queue reports as status 250 and may retry once.
        if ((notificationDescriptor != null) && (gatt != null)) {
            notificationDescriptor.setValue (this.enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // The descriptor write is issued before the local notification registration; a false
            // from either makes the queue treat the run as failed to start.
            if (!gatt.writeDescriptor (notificationDescriptor)) {
                return false;
            }

            // Enable the notifications for the detected characteristic.
            if (!gatt.setCharacteristicNotification (characteristic, this.enable)) {
                return false;
            }

            // True only means both requests were accepted; the timeout the queue scheduled keeps
            // running until the operation is completed.
            return true;
        }

        return false;
    }

    /**
     * Used for printing various information about the operation during diagnostics.
     */
    @Override
    public final String toString () {
        return "NotificationOperation { UUID: " + characteristic.getUuid () + ", " +
                "ExecutionCount: " + this.executionCount + "}";
    }
}

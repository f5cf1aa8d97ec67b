package com.tortenor.devicelibrary.gatt.callback;

import android.bluetooth.BluetoothGatt;

/**
 * Used for listeners which need to receive callbacks for service loading and discovery and be run
 * through a callback for such events.
 */
public interface ServicesDiscoveredListener {
    /**
     * Handles [onServicesDiscovered][BluetoothGattCallback.onServicesDiscovered] callback roots.
     *
     * @param gatt   the related hosting gatt connection instance.
     * @param status an integer value which can be compared to the [GATT_SUCCESS] constant to
     * determine whether the operation was successful or whether an error occured.
     */
    void onServicesDiscovered (final BluetoothGatt gatt, final int status);
}

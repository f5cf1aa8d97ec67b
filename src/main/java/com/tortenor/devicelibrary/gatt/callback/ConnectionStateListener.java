package com.tortenor.devicelibrary.gatt.callback;

import android.bluetooth.BluetoothGatt;

/**
 * An interface for objects which need to respond to "onConnectionStateChange" dispatches.
 */
public interface ConnectionStateListener {
    /**
     * Triggered whenever a change in connection state occurs.
     *
     * @param gatt     The related hosting gatt connection instance.
     * @param status   an integer value which can be compared to the [GATT_SUCCESS] constant to
     * determine whether the operation was successful or whether an error occured.
     * @param newState an integer for a possible [BluetoothProfile.STATE_DISCONNECTED] or
     * [BluetoothProfile.STATE_CONNECTED] state.
     */
    void onConnectionStateChange (final BluetoothGatt gatt, final int status, final int newState);
}

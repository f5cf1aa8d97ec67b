/*
 * Receives the status of enabling vendorUuid5 notifications. A failure is only logged, with no
 * retry or disconnect.
 */
package com.tortenor.devicelibrary.connect;

import android.bluetooth.BluetoothGatt;

import com.common.core.callback.ResponseHandler;

/* package */ final class PairingErrorCallback extends ResponseHandler {

    final PairingCallback callback;

    PairingErrorCallback(PairingCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object object) {
        // The response is an Integer GATT status.
        int result = (Integer) object;
        if (result != BluetoothGatt.GATT_SUCCESS) {
            Object[] logParams = {result};
        }
    }
}

package com.tortenor.devicelibrary.connect;

import android.bluetooth.BluetoothGatt;

import com.a.a.b.a_2;

/* package */ final class PairingErrorCallback extends a_2 {

    final PairingCallback callback;

    PairingErrorCallback(PairingCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void a(Object object) {
        // Status of enabling vendorUuid5 notifications; a failure is only logged.
        int result = (Integer) object;
        if (result != BluetoothGatt.GATT_SUCCESS) {
            Object[] logParams = {result};
        }
    }
}

package com.tortenor.devicelibrary.connect;

import android.bluetooth.BluetoothGatt;

import com.common.core.callback.ResponseHandler;
import com.tortenor.devicelibrary.discovery.DiscoveredDevice;

/* package */ final class PairingResultCallback extends ResponseHandler {

    final PairingCallback callback;

    PairingResultCallback(PairingCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object result) {
        // Status of enabling vendorUuid6 notifications. On success, connectionListener gets
        // onConnectionStarted and then onCandidateFound with the RSSI, "PX" and the address. On
        // failure, the link is reported and dropped.
        int errorCode = (Integer) result;
        if (errorCode == BluetoothGatt.GATT_SUCCESS) {
            if (callback.manager.connectionListener != null) {
                callback.manager.connectionListener.onConnectionStarted();
                callback.manager.connectionListener
                        .onCandidateFound(((DiscoveredDevice) callback.event).rssi,
                                "PX",
                                ((DiscoveredDevice) callback.event).device.getAddress());
            }
        } else {
            Object[] logParams = {errorCode};
            callback.manager.notifyDeviceDisconnected(
                    ((DiscoveredDevice) callback.event).device.getAddress());
            callback.connectTask.disconnect(null);
        }
    }
}

/*
 * Finishes a link started by DeviceConnectionManager.connectNewDevice. onResponse always removes
 * the entry from pendingDevices. A null response moves the entry into connectedDevices and starts
 * the vendor handshake; any other response reports the address as disconnected.
 */
package com.tortenor.devicelibrary.connect;

import com.common.core.callback.ResponseHandler;
import com.common.core.error.AccountResponse;
import com.tortenor.devicelibrary.gatt.uuids.GattUuids;
import com.tortenor.devicelibrary.discovery.DiscoveredDevice;
import com.tortenor.devicelibrary.discovery.DiscoveryEvent;

/* package */ final class PairingCallback extends ResponseHandler {

    /**
     * These fields are kept so that PairingResultCallback can read manager, event and connectTask.
     */
    final GattConnectTask connectTask;
    final DeviceConnectionManager manager;
    final PendingDevice pending;
    final DiscoveryEvent event;

    PairingCallback(DeviceConnectionManager manager, PendingDevice pending,
            DiscoveryEvent result, GattConnectTask connectTask) {
        this.manager = manager;
        this.pending = pending;
        this.event = result;
        this.connectTask = connectTask;
    }

    @Override
    public final void onResponse(Object object) {
        AccountResponse response = (AccountResponse) object;
        manager.pendingDevices.remove(pending);
        // A null result means the connection was established
        if (response == null) {
            manager.connectedDevices.add(pending);
            Object[] logParams1 = {((DiscoveredDevice) event).device.getName()};
            // Enables vendorUuid5 notifications, with the status going to PairingErrorCallback,
            // then writes 5 to it with no callback. Next it enables vendorUuid6 notifications,
            // whose status goes to PairingResultCallback.
            connectTask.setNotification(GattUuids.vendorUuid5, true,
                    new PairingErrorCallback(this));
            connectTask.writeInt(GattUuids.vendorUuid5, 5, null);
            connectTask.setNotification(GattUuids.vendorUuid6, true,
                    new PairingResultCallback(this));
        } else {
            manager.notifyDeviceDisconnected(((DiscoveredDevice) event).device.getAddress());
            Object[] logParams = {((DiscoveredDevice) event).device.getName()};
        }
    }
}

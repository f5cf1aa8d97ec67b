/*
 * Pairs a discovery sighting with the dispatcher and communicator opened for it, so the manager
 * can disconnect or reuse them later.
 */
package com.tortenor.devicelibrary.connect;

import com.tortenor.devicelibrary.discovery.DiscoveredDevice;
import com.tortenor.devicelibrary.gatt.BleCommunicator;
import com.tortenor.devicelibrary.gatt.GattEventDispatcher;

public final class PendingDevice extends DiscoveredDevice {

    /**
     * clearAllDevices and onCharacteristicChanged act on the link through this communicator.
     */
    final BleCommunicator communicator;
    final GattEventDispatcher connection;

    PendingDevice(DiscoveredDevice result, GattEventDispatcher connection,
            BleCommunicator communicator) {
        super(result.scanResult, result.discoverer, 0L);
        this.connection = connection;
        this.communicator = communicator;
    }
}

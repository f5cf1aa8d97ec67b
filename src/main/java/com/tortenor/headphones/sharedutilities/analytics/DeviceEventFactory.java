/*
 * Attaches a fresh GattEventReporter to each scanned device, so that device's connection,
 * discovery and characteristic errors are reported through the shared FirebaseManager.
 */
package com.tortenor.headphones.sharedutilities.analytics;

import android.bluetooth.le.ScanRecord;

import com.tortenor.devicelibrary.connect.ScanRecordParser;
import com.tortenor.devicelibrary.gatt.BleCommunicator;
import com.tortenor.devicelibrary.gatt.callback.ConnectionStateListener;

public final class DeviceEventFactory implements ScanRecordParser
{
    private final FirebaseManager analytics;

    public DeviceEventFactory(FirebaseManager analytics) {
        this.analytics = analytics;
    }

    @Override
    public ConnectionStateListener parse(final BleCommunicator device, final ScanRecord record)
    {
        // A new reporter per call, because each reporter reads its version number from the scan
        // record it is given.
        final GattEventReporter reporter = new GattEventReporter(this.analytics, device, record);
        device.connectionListener = reporter;
        return reporter;
    }
}

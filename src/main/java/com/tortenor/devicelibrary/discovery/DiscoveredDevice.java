/*
 * Holds one scanned device as a discovery event: the device, its latest scan record and RSSI, and
 * when it was last seen. BleDiscoverer updates these in place as advertisements repeat and uses
 * lastSeen for pruning. Equality and hashing go by the device alone, so two events for the same
 * device match whatever their record or RSSI.
 */
package com.tortenor.devicelibrary.discovery;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.util.Arrays;

public class DiscoveredDevice
extends DiscoveryEvent {
    public final BleDiscoverer discoverer;
    public final BluetoothDevice device;
    public int rssi;
    public ScanRecord scanRecord;
    public ScanResult scanResult;
    /**
     * Wall-clock milliseconds. Package-private so BleDiscoverer can refresh it.
     */
    long lastSeen;

    public DiscoveredDevice(ScanResult scanResult, BleDiscoverer bleDiscoverer, long lastSeen) {
        this.discoverer = bleDiscoverer;
        this.scanResult = scanResult;
        this.scanRecord = scanResult.getScanRecord();
        this.device = scanResult.getDevice();
        this.rssi = scanResult.getRssi();
        this.lastSeen = lastSeen;
    }

    /**
     * Returns a copy, so callers cannot alter the record's array. It is null when there is no
     * record or the record has no bytes.
     */
    public final byte[] getRecordBytes() {
        if (this.scanRecord == null || this.scanRecord.getBytes() == null) {
            return null;
        }
        return Arrays.copyOf(this.scanRecord.getBytes(), this.scanRecord.getBytes().length);
    }

    public final byte[] getManufacturerData() {
        if (this.scanRecord == null) {
            return null;
        }
        // Null when there is no scan record or the record lacks an entry for this manufacturer id.
        return this.scanRecord.getManufacturerSpecificData(335);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof DiscoveredDevice)) {
            return false;
        }
        DiscoveredDevice discoveredDevice = (DiscoveredDevice)object;
        return this.device.equals(discoveredDevice.device);
    }

    @Override
    public int hashCode() {
        return this.device.hashCode();
    }

    @Override
    public String toString() {
        return String.format("{ Name: %s, Mac: %s, Bond State: %s, Bytes: %s }", new Object[]{this.device.getName(), this.device.getAddress(), this.device.getBondState(), Arrays.toString(this.getRecordBytes())});
    }
}

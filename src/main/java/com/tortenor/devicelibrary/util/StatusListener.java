package com.tortenor.devicelibrary.util;

/**
 * Hears of the links DeviceConnectionManager opens and drops, by MAC address.
 */
public interface StatusListener {
    void onDeviceConnected(String address);

    void onDeviceDisconnected(String address);

    /**
     * Called instead of onDeviceDisconnected when the last open link has gone.
     */
    void onSyncComplete();
}

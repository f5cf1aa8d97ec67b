package com.tortenor.devicelibrary.util;

/**
 * Hears of the pairing of a new headset. DeviceConnectionManager calls onConnectionStarted and
 * then onCandidateFound once the pairing notifications are on, that is when a candidate is
 * found, and onConnectionStopped when no open link is left.
 */
public interface ConnectionListener {
    void onConnectionStarted();

    /**
     * @param rssi    signal strength of the sighting that opened the link.
     * @param name    short name of the device type.
     * @param address MAC address of the device.
     */
    void onCandidateFound(int rssi, String name, String address);

    void onConnectionStopped();
}

/*
 * Implemented by DeviceConnectionManager to restart its periodic RSSI threshold relaxation.
 */
package com.tortenor.devicelibrary.connect;

public interface CleanupScheduler {

    void scheduleCleanup();
}

/*
 * Runnable that reloads the tracker's bonded set from the tracker's own adapter, so later isBonded
 * calls see bonds added or removed since.
 */
package com.tortenor.devicelibrary.bonded;

public final class BondedDevicesRefresh
implements Runnable {
    final BondedDeviceTracker tracker;

    public BondedDevicesRefresh(BondedDeviceTracker bondedDeviceTracker) {
        this.tracker = bondedDeviceTracker;
    }

    @Override
    public final void run() {
        this.tracker.bondedDevices = this.tracker.adapter.getBondedDevices();
        Object[] logArgs = new Object[]{this.tracker.bondedDevices.toString()};
    }
}

/*
 * Snapshots the adapter's bonded devices when constructed and answers whether an address is among
 * them. BondedDevicesRefresh can replace that snapshot later.
 */
package com.tortenor.devicelibrary.bonded;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public final class BondedDeviceTracker {
    public final ScheduledExecutorService executor;
    private final Logger log;
    final BluetoothAdapter adapter;
    public ScheduledFuture refreshTask;
    /**
     * Package-private so BondedDevicesRefresh can swap in a fresh set. isBonded always reads
     * whichever set was assigned last.
     */
    Set<BluetoothDevice> bondedDevices;

    @Deprecated
    public BondedDeviceTracker(ScheduledExecutorService executorService) {
        this(executorService, BluetoothAdapter.getDefaultAdapter());
    }

    @Deprecated
    private BondedDeviceTracker(ScheduledExecutorService executorService, BluetoothAdapter bluetoothAdapter) {
        this.log = LoggerFactory.getLogger(this.getClass());
        this.adapter = bluetoothAdapter;
        this.bondedDevices = this.adapter.getBondedDevices();
        Object[] logArgs = new Object[]{this.bondedDevices.toString()};
        this.executor = executorService;
    }

    /**
     * Does a linear scan with case-sensitive String.equals. For example, "aa:bb…" does not match a
     * device reporting "AA:BB…". An empty set or a null address yields false.
     */
    @Deprecated
    public final boolean isBonded(String address) {
        Iterator<BluetoothDevice> iterator = this.bondedDevices.iterator();

        // Returns false once the iterator is exhausted, and true on the first address that
        // matches.
        do {
            if (!iterator.hasNext()) {
                return false;
            }
        } while (!iterator.next().getAddress().equals(address));

        return true;
    }
}

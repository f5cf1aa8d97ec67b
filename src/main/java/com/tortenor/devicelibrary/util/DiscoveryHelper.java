package com.tortenor.devicelibrary.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.bonded.BondedDeviceTracker;
import com.tortenor.devicelibrary.connect.DeviceConnectionManager;
import com.tortenor.devicelibrary.device.DeviceProvider;
import com.tortenor.devicelibrary.discovery.BleDiscoverer;
import com.tortenor.devicelibrary.discovery.Discoverer;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Holds the one device library of the app: the DeviceManager, the BLE discoverer feeding it and
 * the connection manager building its devices. init must run once, on the main thread, before any
 * field is read.
 */
public final class DiscoveryHelper {
    /**
     * Threshold a new headset's rssi must reach, and the floor it is relaxed to.
     */
    static final int RSSI_THRESHOLD = -60;
    static final int RSSI_MINIMUM = -75;
    /**
     * The threshold is relaxed once per scan cycle.
     */
    static final int SCAN_INTERVAL_SECONDS = 10;

    private static DiscoveryHelper instance;

    /**
     * The same manager as deviceRegistry.
     */
    public DeviceManager discoveryManager;
    public DeviceManager deviceRegistry;
    /**
     * The DeviceConnectionManager.
     */
    public DeviceProvider deviceRepository;
    /**
     * The BleDiscoverer.
     */
    public Discoverer discoverer;

    private DiscoveryHelper() {
    }

    public static synchronized DiscoveryHelper getInstance() {
        if (instance == null) {
            instance = new DiscoveryHelper();
        }
        return instance;
    }

    /**
     * Builds and joins the library. It must run on the main thread, because BleDiscoverer binds
     * its Handler to the constructing thread's Looper.
     */
    public void init(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The same preferences SharedPreferencesHelper uses, so the paired addresses written by
        // the connection manager are read back here on the next start.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        DeviceManager manager = new DeviceManager();
        BleDiscoverer discoverer = new BleDiscoverer(context, adapter);
        discoverer.listener = manager;
        manager.discoverers.add(discoverer);

        Set<String> pairedAddresses = preferences.getStringSet(
                "com.tortenor.headphones.PAIRED_DEVICES_PREFERENCE", new HashSet<String>());
        DeviceConnectionManager connectionManager = new DeviceConnectionManager(context,
                pairedAddresses, RSSI_THRESHOLD, RSSI_MINIMUM, SCAN_INTERVAL_SECONDS,
                new BondedDeviceTracker(Executors.newSingleThreadScheduledExecutor()),
                new Handler(Looper.getMainLooper()), preferences);
        // Also makes the manager the connection manager's listener.
        manager.addProvider(connectionManager);

        discoveryManager = manager;
        deviceRegistry = manager;
        deviceRepository = connectionManager;
        this.discoverer = discoverer;
    }
}

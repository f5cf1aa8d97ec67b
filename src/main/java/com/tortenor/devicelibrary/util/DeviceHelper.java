package com.tortenor.devicelibrary.util;

import android.bluetooth.BluetoothAdapter;

import com.tortenor.devicelibrary.DeviceSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Address filter and settings helpers for the BLE device library.
 */
public final class DeviceHelper {

    public DeviceHelper() {
    }

    /**
     * Any valid MAC address, such as "00:11:22:AA:BB:CC", is supported. Null is not.
     */
    public static boolean isSupportedAddress(String mac) {
        return BluetoothAdapter.checkBluetoothAddress(mac);
    }

    /**
     * Settings holding the single entry {key: value}.
     */
    public static DeviceSettings createSingleDeviceMap(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return new DeviceSettings(map);
    }
}

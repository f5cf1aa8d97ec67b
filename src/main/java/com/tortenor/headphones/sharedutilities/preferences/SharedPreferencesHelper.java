package com.tortenor.headphones.sharedutilities.preferences;

import android.content.SharedPreferences;

import com.tortenor.devicelibrary.Device;

import java.util.HashSet;
import java.util.Set;

public final class SharedPreferencesHelper {

    private static SharedPreferencesHelper instance;
    public final SharedPreferences preferences;

    private SharedPreferencesHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPreferencesHelper getInstance() {
        if (instance == null) {
            throw new RuntimeException(
                    "SharedPreferencesHelper had not been initialised. Call init passing in context");
        }
        return instance;
    }

    public static SharedPreferencesHelper init(SharedPreferences preferences) {
        synchronized (SharedPreferencesHelper.class) {
            if (instance == null) {
                instance = new SharedPreferencesHelper(preferences);
            }
        }
        return instance;
    }

    private static String firstSegment(String deviceAddress) {
        return deviceAddress.replace("\u0000", "").split("-")[0];
    }

    private static String lastSegment(String deviceAddress) {
        String serialNumber = deviceAddress.replace("\u0000", "");
        String[] parts = serialNumber.split("-");
        return parts[parts.length - 1];
    }

    public final <T> T getValue(String key, Class<T> type) {
        Object value;
        if (type == Boolean.class || type == boolean.class) {
            value = this.preferences.getBoolean(key, false);
        } else if (type == String.class) {
            value = this.preferences.getString(key, null);
        } else if (type == Set.class) {
            value = this.preferences.getStringSet(key, null);
        } else {
            return null;
        }
        // Class.cast rejects every value for the primitive boolean class
        @SuppressWarnings("unchecked")
        T result = type == boolean.class ? (T) value : type.cast(value);
        return result;
    }

    public final boolean isFirmwareFailed(Device device, String firmwareVersion) {
        Set<String> failedDevices = this.getValue(
                "com.tortenor.headphones.FIRMWARE_FAILED_DEVICES_PREFERENCE", Set.class);
        String preferenceValue = String.format("%s-%s", device.settings.toString(), firmwareVersion);
        return failedDevices != null && failedDevices.contains(preferenceValue);
    }

    public final void addFailedFirmwareDevice(Device device, String firmwareVersion) {
        String preferenceValue = String.format("%s-%s", device.settings.toString(), firmwareVersion);
        this.putValue("com.tortenor.headphones.FIRMWARE_FAILED_DEVICES_PREFERENCE",
                preferenceValue, Set.class);
    }

    public final <T, E> void putValue(String key, E value, Class<T> type) {
        if (type == Boolean.class) {
            this.preferences.edit().putBoolean(key, (Boolean) value).apply();
        } else if (type == String.class) {
            this.preferences.edit().putString(key, (String) value).apply();
        } else if (type == Set.class) {
            Set<String> preference = this.preferences.getStringSet(key, null);
            if (preference == null) {
                preference = new HashSet<>();
            } else {
                preference = new HashSet<>(preference);
            }
            preference.add((String) value);
            this.preferences.edit().putStringSet(key, preference).apply();
        }
    }

    public final void addRegisteredDevice(String serialNumber, String deviceAddress) {
        String deviceAddressValue = String.format("%s-%s", serialNumber, deviceAddress);
        this.putValue("com.tortenor.headphones.REGISTERED_DEVICES_PREFERENCE",
                deviceAddressValue, Set.class);
    }

    public final boolean isRegisteredDevice(String deviceAddress) {
        deviceAddress = deviceAddress.replace("\000", "");
        Set<String> preferences = this.getValue(
                "com.tortenor.headphones.REGISTERED_DEVICES_PREFERENCE", Set.class);
        boolean registered = false;

        if (preferences != null) {
            String firstDeviceAddress = firstSegment(deviceAddress);
            String lastDeviceAddress = lastSegment(deviceAddress);
            deviceAddress = deviceAddress.substring(deviceAddress.indexOf("-") + 1);
            String s = String.format("%s-%s", firstDeviceAddress, lastDeviceAddress);
            registered = preferences.contains(s) || preferences.contains(
                    String.format("%s-%s", firstDeviceAddress, deviceAddress));
        }
        return registered;
    }

    public final int getInt(String key, String defaultValue) {
        String ret = preferences.getString(key, defaultValue);
        try {
            return Integer.parseInt(ret);
        } catch (NumberFormatException nfe) {
        }
        return Integer.parseInt(defaultValue);
    }

    public final Set<String> getPairedDevices() {
        return this.preferences.getStringSet(
                "com.tortenor.headphones.PAIRED_DEVICES_PREFERENCE",
                new HashSet<>());
    }
}

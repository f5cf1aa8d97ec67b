package com.tortenor.devicelibrary;

import java.util.HashMap;
import java.util.Map;

/**
 * User definable settings for a {@link Device}. This is a wrapper around a set of strings but
 * allows devices to be to be identified in various ways without the library needing to support the
 * individual methods.
 */
public final class DeviceSettings {

    /**
     * A copy of the constructor's map. getMap hands out this same map, so changes made through it
     * alter these settings.
     */
    Map<String, String> values;

    public DeviceSettings() {
        this(new HashMap<String, String>());
    }

    public DeviceSettings(final Map<String, String> values) {
        this.values = new HashMap<>(values);
    }

    /**
     * Query a setting. Returns null if not found
     *
     * @param key the settings name to get
     * @return the value or null if not found
     */
    public String getSetting(final String key) {
        return values.get(key);
    }

    /**
     * Get the settings stored as a map
     *
     * @return a map of all settings
     */
    public Map<String, String> getMap() {
        return values;
    }

    public void putSettings(final Map<String, String> settings) {
        // Keys already present are overwritten with the incoming values.
        values.putAll(settings);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceSettings)) {
            return false;
        }
        final DeviceSettings device = (DeviceSettings) obj;

        // Two empty settings are equal. An empty side against a non-empty one, or two sides with
        // no key in common, ends in false. For example, {id=1, name=x} against {name=y}: id is
        // skipped and name decides false.
        if (values.isEmpty() && device.values.isEmpty()) {
            return true;
        }

        // Keys the other settings lack are skipped; the first shared key decides the result
        for (final Map.Entry<String, String> field : values.entrySet()) {
            final String key = field.getKey();
            final String otherValue = device.getSetting(key);

            if (otherValue == null) {
                continue;
            }

            final String value = field.getValue();

            return value.equals(otherValue);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Constant as equality only depends on a shared key
        return 1;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

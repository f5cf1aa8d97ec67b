package com.tortenor.devicelibrary;

import com.tortenor.devicelibrary.capability.Observable;
import com.tortenor.devicelibrary.device.DeviceBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Representation of a physical device.
 */
public final class Device implements DeviceBase.ChangeListener {

    /**
     * Listener to be notified of changes to the settings of a device
     */
    interface DeviceSettingsListener {
        /**
         * Called whenever the settings object for the device changes
         *
         * @param device   the Device whose settings have changed
         * @param settings the new settings
         */
        void onSettingsChanged(final Device device, final DeviceSettings settings);
    }

    private final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(getClass());

    public DeviceManager manager;

    /**
     * Maps each interface to the implementations installed under it, highest priority first. One
     * implementation sits in the list of every interface it implements.
     */
    private Map<Class<?>, List<DeviceBase>> features = new HashMap<>();
    public DeviceSettings settings = new DeviceSettings();
    boolean retain;
    boolean changed;
    DeviceSettingsListener listener;

    public Device() {
        this(null);
    }

    public Device(final DeviceManager manager) {
        this.manager = manager;
    }

    /**
     * Get the {@link DeviceManager} this {@link Device} belongs to.
     *
     * @return the {@link DeviceManager}
     */
    public DeviceManager getManager() {
        return manager;
    }

    /**
     * Get the implementation of the specified feature for the specified device.
     *
     * @param feature the feature to retrieve an implementation for
     * @param <T>     type of the feature
     * @return the implementation with highest priority for the feature interface. If no
     * implementation is available null will be returned
     */
    public <T extends Observable> T getFeature(final Class<T> feature) {
        // Passes false so a lookup never adds an empty list to the map.
        final List<DeviceBase> deviceBases = getFeatureList(feature, false);
        Observable result = null;

        if (deviceBases != null && !deviceBases.isEmpty()) {
            final DeviceBase deviceBase = deviceBases.get(0);
            // Only the first, highest priority entry is considered. If it is not an instance of
            // the feature, null is returned even when later entries would match.
            if (feature.isInstance(deviceBase)) {
                result = feature.cast(deviceBase);
            }
        }
        //noinspection unchecked
        return (T) result;
    }

    /**
     * Get the list of implementations for a given feature
     *
     * @param feature the feature to get implementations for
     * @param create  true to create an empty list if one does not already exist
     * @return a highest priority to lowest priority list of all know implementations. Null will be
     * returned if <code>create</code> is false and no implementations exist.
     */
    List<DeviceBase> getFeatureList(final Class<?> feature, final boolean create) {
        List<DeviceBase> deviceBases = features.get(feature);

        // Only callers that are about to add an entry pass true. Read-only callers pass false so
        // the map is not filled with empty lists.
        if (create && deviceBases == null) {
            deviceBases = new ArrayList<>();
            features.put(feature, deviceBases);
        }

        return deviceBases;
    }

    /**
     * Control retention of the device even when all features become unavailable
     *
     * @param retain true to retain the device, false to have it removed when no features are
     *               available
     */
    public void setRetain(final boolean retain) {
        new StringBuilder("Device setting retain to ").append(retain ? "true" : "false");
        this.retain = retain;
    }

    /**
     * Get the user definable settings for the device kept by the library
     *
     * @return the {@link DeviceSettings} for this device
     */
    public DeviceSettings getSettings() {
        return settings;
    }

    /**
     * Check if an implementation of the specified feature exists for this device.
     *
     * @param feature the feature to check for
     * @return true if one or more implementations are available, false otherwise
     */
    public boolean hasFeature(final Class<? extends Observable> feature) {
        final List<DeviceBase> deviceBases = getFeatureList(feature, false);
        return deviceBases != null && !deviceBases.isEmpty();
    }

    /**
     * @return true if at least one {@link DeviceBase} implementation is available
     */
    public boolean hasFeatures() {
        boolean result = false;

        // Lists emptied by removals stay in the map, so an empty list must count as no feature.
        List<List<DeviceBase>> deviceBases = new ArrayList<>(features.values());
        outerLoop:
        for (List<DeviceBase> deviceBase : deviceBases) {
            if (!deviceBase.isEmpty()) {
                result = true;
                break outerLoop;
            }
        }
        return result;
    }

    /**
     * @return true if this device should be kept after all known implementations have been
     * removed
     */
    public boolean isRetained() {
        // A device that reported a change through onChanged is kept like a retained one.
        // DeviceManager clears changed again for each implementation it installs.
        return retain || changed;
    }

    @Override
    public void onChanged() {
        changed = true;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Device) {
            final Device device = (Device) obj;
            // Two Device objects are equal whenever their settings are equal, even if their
            // features differ.
            return settings.equals(device.settings);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return settings.hashCode();
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "Device (%s) with features: %s",
                settings, features);
    }
}

package com.tortenor.devicelibrary;

import com.tortenor.devicelibrary.device.DeviceBase;
import com.tortenor.devicelibrary.device.DeviceProvider;
import com.tortenor.devicelibrary.discovery.DiscovererState;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.devicelibrary.discovery.DiscoveryEvent;
import com.tortenor.devicelibrary.util.ClassHierarchy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Central hub for a single isolated implementation of the Device library.
 */
public final class DeviceManager implements Device.DeviceSettingsListener,
        Discoverer.DiscoveryListener, DeviceProvider.ProviderListener {

    public interface DeviceManagerListener {

        /**
         * Called upon the start request succeeding
         */
        void onStarted();

        /**
         * The library is now stopped
         */
        void onStopped();

        /**
         * A new device has been added that wasn't already known
         * @param device the new device
         */
        void onDeviceAdded(final Device device);

        /**
         * An existing device has had settings or features updated
         * @param device the updated device
         */
        void onDeviceUpdated(final Device device);

        /**
         * An existing device has lost all its features and has no reason to continue being "known"
         * @param device the lost device
         */
        void onDeviceRemoved(final Device device);

        /**
         * One of the configured discoverers has changed state.
         * @param deviceManager the manager that has had a discoverer's state changed
         * @param discoverer    the discoverer that has had its state changed
         */
        void onDiscovererStateChanged(final DeviceManager deviceManager,
                                      final Discoverer discoverer);
    }

    protected org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(getClass());

    private final List<DeviceManagerListener> listeners = new ArrayList<>();
    /**
     * DeviceSettings has a constant hash, so all keys share one bucket and lookups compare against
     * each stored settings in turn. Settings objects stored as keys are changed in place by
     * putSettings. The entry stays reachable because the hash never moves.
     */
    private final Map<DeviceSettings, Device> devicesBySettings = new HashMap<>();

    /**
     * Set of known discoverers, available for external configuration.
     */
    public final List<Discoverer> discoverers = new ArrayList<>();

    /**
     * Map of implementation factories keyed by supported device type
     */
    private final Map<Class<? extends DiscoveryEvent>, List<DeviceProvider>> featureFactories =
            new HashMap<>();

    /**
     * Flag indicating the start() method was called.
     */
    public boolean started;

    /**
     * Get a device via its settings.
     *
     * @param settings the settings of the device to retrieve
     * @return the {@link Device} or null if not found
     */
    public Device getDevice(final DeviceSettings settings) {
        // Matching follows DeviceSettings.equals, so any settings whose first shared key has an
        // equal value find the device.
        return devicesBySettings.get(settings);
    }

    /**
     * Begin discovery of services, devices and implementations
     */
    public void start() {
        // Repeated calls do nothing until stop has been called.
        if (!started) {
            started = true;

            for (final Discoverer discoverer : discoverers) {
                discoverer.start();
            }

            // Notify listeners that the discoverers have been started
            for (final DeviceManagerListener providerListener : new ArrayList<>(listeners)) {
                providerListener.onStarted();
            }
        }
    }

    @Override
    public void onSettingsChanged(final Device device, final DeviceSettings settings) {
        // Re-register the device under its changed settings if it is the one registered
        final Device oldDevice = devicesBySettings.remove(settings);

        if (oldDevice == null) {
            final Object[] logArgs = {device, settings};
        } else if (oldDevice == device) {
            devicesBySettings.put(settings, device);
            final Object[] logArgs = {device, settings};
        } else {
            final Object[] logArgs = {oldDevice, device};
        }
    }

    @Override
    public void onDeviceFound(final Discoverer discoverer, final DiscoveryEvent event) {
        final Object[] logArgs = {discoverer, event};

        // Notify all providers that can make devices for the event of the new device
        for (final Map.Entry<Class<? extends DiscoveryEvent>, List<DeviceProvider>> factory :
                featureFactories.entrySet()) {
            // Providers registered under any supertype of the event's class receive it. A provider
            // listed under several matching types is called once per type.
            if (factory.getKey().isInstance(event)) {
                for (final DeviceProvider deviceProvider : factory.getValue()) {
                    deviceProvider.onDeviceFound(event);
                }
            }
        }
    }

    @Override
    public void onStateChanged(final Discoverer discoverer, final DiscovererState state) {
        final Object[] logArgs = {discoverer, state};
        // Just forward the state change to listeners
        for (final DeviceManagerListener deviceManagerListener : new ArrayList<>(listeners)) {
            deviceManagerListener.onDiscovererStateChanged(this, discoverer);
        }
    }

    public void addListener(final DeviceManagerListener deviceManagerListener) {
        // A listener already present, by equals, is not added twice.
        if (!listeners.contains(deviceManagerListener)) {
            listeners.add(deviceManagerListener);
        }
    }

    @Override
    public void onDeviceRemoved(final DeviceBase deviceBase) {
        (new Object[1])[0] = deviceBase;
        final DeviceSettings settings = deviceBase.getSettings();
        final Device device = devicesBySettings.get(settings);

        // Settings that match no known device leave everything unchanged.
        if (device != null) {
            (new Object[1])[0] = deviceBase;

            // Remove the implementation from any feature lists
            Class<?>[] types = ClassHierarchy.getAllInterfaces(deviceBase.getClass());
            // The implementation was installed under each of its interfaces, so it is removed from
            // each of them.
            for (final Class<?> type : types) {
                List<DeviceBase> list = device.getFeatureList(type, false);

                if (list != null) {
                    list.remove(deviceBase);
                }
            }

            // Clears the back references set when the implementation was installed.
            deviceBase.device = null;
            deviceBase.listener = null;

            boolean keepDevice = true;

            // Retained or changed devices are kept and reported as updated even with no features
            // left.
            if (device.retain || device.changed) {
                final Object[] logArgs = {device.retain, device.changed};
            } else if (!device.hasFeatures()) {
                keepDevice = false;
            }

            if (keepDevice) {
                // Retained or still have feature implementations -> update
                (new Object[1])[0] = device;

                for (final DeviceManagerListener l : new ArrayList<>(listeners)) {
                    l.onDeviceUpdated(device);
                }
            } else {
                // No features left -> remove
                (new Object[1])[0] = device;
                devicesBySettings.remove(settings);

                for (final DeviceManagerListener l : new ArrayList<>(listeners)) {
                    l.onDeviceRemoved(device);
                }
            }
        }
    }

    /**
     * Add a device provider implementation to the manager.
     *
     * @param provider the DeviceProvider implementation to add to the manager
     */
    public void addProvider(final DeviceProvider provider) {
        (new Object[1])[0] = provider;

        // Each provider returns a set of device types they can handle
        final List<Class<? extends DiscoveryEvent>> types = provider.getSupportedTypes();

        // Store the provider against its supported device types
        for (final Class type : types) {
            List<DeviceProvider> providers = featureFactories.get(type);

            if (providers == null) {
                providers = new ArrayList<>();
                featureFactories.put(type, providers);
            }

            // Registering the same provider twice puts it in each list twice.
            providers.add(provider);
        }

        // Provider callbacks such as onDevicesAdded come back to this manager.
        provider.listener = this;
    }

    @Override
    public void onDevicesAdded(final DeviceProvider deviceProvider,
                               final DeviceBase[] deviceBases) {
        // Needs at least one element. A null first element drops the whole batch.
        if (deviceBases[0] == null) {
            final Object[] logArgs = {Arrays.toString(deviceBases), deviceProvider};
            return;
        }

        // Build a list of DeviceBase objects, 1 for each service we know the device has. Places
        // the implementations in highest priority order
        final DeviceSettings settings = deviceBases[0].getSettings();
        // The first implementation's settings choose the device for the whole batch.
        Device device = devicesBySettings.get(settings);

        final boolean newDevice = device == null;
        if (newDevice) {
            // The new device starts with empty settings. The merge below fills them in place, and
            // the map entry stays valid because the hash is constant.
            device = new Device(this);
            device.listener = this;
            // Now track the new Device with a listener (Listener being this device manager)
            devicesBySettings.put(device.settings, device);
        }

        final Object[] logArgs = {deviceBases.length, Arrays.toString(deviceBases)};

        for (final DeviceBase deviceBase : deviceBases) {
            (new Object[1])[0] = deviceBase;

            // Installing an implementation clears any changed state, so only retain can keep the
            // device once its features are gone.
            device.changed = false;

            // Merge the new device settings into the device and notify Device manager listeners
            final DeviceSettings newSettings = deviceBase.getSettings();
            if (newSettings != null) {
                final Map<String, String> oldFields = device.settings.getMap();
                final Map<String, String> newFields = newSettings.getMap();

                // Settings are merged only when new keys appear. Old {a=1} with new {a=2} stays
                // {a=1}, while new {a=2, b=3} gives {a=2, b=3}.
                if (!oldFields.keySet().containsAll(newFields.keySet())) {
                    device.settings.putSettings(newSettings.getMap());

                    if (device.listener != null) {
                        // The listener is this manager, which moves the map entry to the merged
                        // settings.
                        device.listener.onSettingsChanged(device, device.settings);
                    }
                }
            }

            // Install the implementation in the parent device under each interface it implements
            Class<?>[] allInterfaces = ClassHierarchy.getAllInterfaces(deviceBase.getClass());
            for (final Class<?> service : allInterfaces) {
                final List<DeviceBase> featureList = device.getFeatureList(service, true);

                if (!featureList.contains(deviceBase)) {
                    // Add the device in order of highest priority first
                    final int priority = deviceBase.getPriority(service);
                    // Inserts before the first entry of equal or lower priority, so ties put the
                    // newest first. Priorities [9, 5, 1] with a new 5 insert at index 1.
                    int index = 0;
                    for (; index < featureList.size(); index++) {
                        if (featureList.get(index).getPriority(service) <= priority) {
                            // Current implementation doesn't outrank the new implementation so
                            //  drop out and add the new implementation in that slot
                            break;
                        }
                    }
                    featureList.add(index, deviceBase);
                }
            }

            // Lets the implementation reach its Device. Both references are cleared again when the
            // implementation is detached.
            deviceBase.device = device;
            deviceBase.listener = device;
        }

        // Listeners hear once per batch, after every implementation is installed.
        if (newDevice) {
            (new Object[1])[0] = device;
            for (final DeviceManagerListener l : new ArrayList<>(listeners)) {
                l.onDeviceAdded(device);
            }
        } else {
            (new Object[1])[0] = device;
            for (final DeviceManagerListener l : new ArrayList<>(listeners)) {
                l.onDeviceUpdated(device);
            }
        }
    }

    /**
     * Stop discovery of services, devices and implementations
     */
    public void stop() {
        // Repeated calls do nothing until start has been called again.
        if (started) {
            started = false;

            for (final Discoverer discoverer : discoverers) {
                discoverer.stop();
            }

            for (final DeviceManagerListener l : new ArrayList<>(listeners)) {
                l.onStopped();
            }
        }
    }

    @Override
    public void onDeviceLost(final Discoverer discoverer, final DiscoveryEvent event) {
        final Object[] logArgs = {discoverer, event};
        // Notify all providers that can make devices for the event of the lost device
        for (final Map.Entry<Class<? extends DiscoveryEvent>, List<DeviceProvider>> factory :
                featureFactories.entrySet()) {
            if (factory.getKey().isInstance(event)) {
                for (final DeviceProvider deviceProvider : factory.getValue()) {
                    deviceProvider.onDeviceLost(event);
                }
            }
        }
    }

    /**
     * Remove the specified listener from the list of listeners for this device manager
     *
     * @param deviceManagerListener the listener to remove
     */
    public void removeListener(final DeviceManagerListener deviceManagerListener) {
        listeners.remove(deviceManagerListener);
    }

    @Override
    public void onDeviceUpdated(final Discoverer discoverer, final DiscoveryEvent event) {
        final Object[] logArgs = {discoverer, event};
        // Notify all providers that can make devices for the event of the updated device
        for (final Map.Entry<Class<? extends DiscoveryEvent>, List<DeviceProvider>> factory :
                featureFactories.entrySet()) {
            if (factory.getKey().isInstance(event)) {
                for (final DeviceProvider deviceProvider : factory.getValue()) {
                    deviceProvider.onDeviceUpdated(event);
                }
            }
        }
    }

    public Device[] getDevices() {
        // A snapshot array. Later changes to the manager do not alter it.
        final Device[] devices = new Device[devicesBySettings.size()];
        return devicesBySettings.values().toArray(devices);
    }

    @Override
    public String toString() {
        final List<DeviceProvider> providers = new ArrayList<>();
        // A provider registered under several types is counted and listed once.
        for (final List<DeviceProvider> deviceProviderList : featureFactories.values()) {
            for (final DeviceProvider deviceProvider : deviceProviderList) {
                if (!providers.contains(deviceProvider)) {
                    providers.add(deviceProvider);
                }
            }
        }
        return String.format(Locale.getDefault(), "DeviceManager with %d discoverers (%s) and %d " +
                "implementation factories (%s)", discoverers.size(), discoverers,
                providers.size(), providers);
    }
}

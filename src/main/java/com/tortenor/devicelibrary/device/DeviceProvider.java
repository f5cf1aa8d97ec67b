package com.tortenor.devicelibrary.device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tortenor.devicelibrary.discovery.DiscoveryEvent;

import java.util.List;
import java.util.Locale;

/**
 * Abstract provider of devices for the discovery types it supports.
 */
public abstract class DeviceProvider {
    /**
     * Obtain the {@link DiscoveryEvent} classes supported by this provider.
     *
     * @return List of supported {@link DiscoveryEvent} classes.
     */
    public abstract List<Class<? extends DiscoveryEvent>> getSupportedTypes();

    /**
     * Checks whether this provider accepts the given discovery.
     *
     * @param discovery DiscoveryEvent to screen for suitability.
     * @return true if the event is accepted.
     */
    public abstract boolean onDeviceFound(DiscoveryEvent discovery);

    /**
     * Handle the loss of the device represented by the given discovery.
     *
     * @param discovery the {@link DiscoveryEvent} that represents the device that was lost.
     */
    public abstract void onDeviceLost(DiscoveryEvent discovery);

    /**
     * Handle an update of the device represented by the given discovery.
     *
     * @param discovery DiscoveryEvent that triggered the update
     */
    public abstract void onDeviceUpdated(DiscoveryEvent discovery);

    /**
     * May be null, in which case added-device notifications are dropped.
     */
    public ProviderListener listener;
    /**
     * Named after the concrete subclass, because getClass runs on the constructed instance.
     */
    public Logger logger = LoggerFactory.getLogger(getClass());

    protected final void notifyDeviceRemoved(DeviceBase device) {
        Object[] details = {getClass().getSimpleName(), device};
        if (listener != null) {
            listener.onDeviceRemoved(device);
        }
    }

    protected final void notifyDevicesAdded(DeviceBase[] devices) {
        Object[] details = {getClass().getSimpleName(), devices};
        if (listener != null) {
            // Passes this provider, so a listener shared by several providers can tell where the
            // devices came from.
            listener.onDevicesAdded(this, devices);
        }
    }

    /**
     * Receives the devices added by a {@link DeviceProvider}.
     */
    public interface ProviderListener {
        /**
         * Notifies of a single removed device.
         * @param device removed device.
         */
        void onDeviceRemoved(DeviceBase device);

        /**
         * Notifies of several added devices.
         * @param provider provider that added the devices.
         * @param devices array of added devices.
         */
        void onDevicesAdded(DeviceProvider provider, DeviceBase[] devices);
    }

    @Override
    public String toString() {
        // Lists the discovery types returned by the subclass's getSupportedTypes.
        return String.format(Locale.getDefault(), "%s supporting: %s",
                             getClass().getSimpleName(), getSupportedTypes());
    }
}

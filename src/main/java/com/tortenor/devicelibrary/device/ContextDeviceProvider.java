package com.tortenor.devicelibrary.device;

import android.content.Context;

import com.tortenor.devicelibrary.discovery.DiscoveredDevice;
import com.tortenor.devicelibrary.discovery.DiscoveryEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device provider holding the application {@link Context} and its devices by address.
 */
public abstract class ContextDeviceProvider extends DeviceProvider {

    // Discovery types handled by this provider.
    private final List<Class<? extends DiscoveryEvent>> supportedTypes = new ArrayList<>();
    /**
     * Devices keyed by address; one address can map to several devices.
     */
    protected final Map<String, GattDeviceBase[]> devicesByAddress;
    protected final Context context;

    protected ContextDeviceProvider(Context context) {
        supportedTypes.add(DiscoveredDevice.class);
        devicesByAddress = new HashMap<>();
        // Keeps the application context, so the provider does not hold a shorter-lived context
        // such as an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public final List<Class<? extends DiscoveryEvent>> getSupportedTypes() {
        // Returns the live list, so changes by the caller affect this provider.
        return supportedTypes;
    }

    /**
     * Returns null for an address with no devices.
     */
    public final DeviceBase[] getDevices(String address) {
        return devicesByAddress.get(address);
    }
}

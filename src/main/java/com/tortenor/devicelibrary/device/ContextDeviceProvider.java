package com.tortenor.devicelibrary.device;

import android.content.Context;

import com.tortenor.devicelibrary.discovery.DiscoveredDevice;
import com.tortenor.devicelibrary.discovery.DiscoveryEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device provider holding the application {@link Context} and its devices by name.
 */
public abstract class ContextDeviceProvider extends DeviceProvider {

    // Discovery types handled by this provider.
    private final List<Class<? extends DiscoveryEvent>> supportedTypes = new ArrayList<>();
    /**
     * Devices keyed by factory name; one name can map to several devices.
     */
    protected final Map<String, GattDeviceBase[]> devicesByName;
    protected final Context context;

    protected ContextDeviceProvider(Context context) {
        supportedTypes.add(DiscoveredDevice.class);
        devicesByName = new HashMap<>();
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
     * Returns null for a factory name with no devices.
     */
    public final DeviceBase[] getDevices(String factoryName) {
        return devicesByName.get(factoryName);
    }
}

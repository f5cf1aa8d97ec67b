/*
 * Lifecycle base for a device feature. reset() clears the state, registers the feature with its
 * device's manager and tells listeners onReset. finish() unregisters it and tells each listener
 * onCancelled or onError. While registered, the only manager event that reaches the subclass is a
 * device update for its own device, which it receives through update(). Both methods notify over a
 * copy of the listener list.
 */
package com.tortenor.devicelibrary.feature;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.common.core.error.AccountResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for one feature of a Device. It receives device-manager callbacks from reset() until
 * finish(), and fans its own events out to Listeners.
 */
public abstract class DeviceFeature implements DeviceManager.DeviceManagerListener {
    protected Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Kept free of duplicates by addListener, and iterated over copies so a listener may add or
     * remove listeners inside its own callback.
     */
    protected List<Listener> listeners;
    public Device device;
    /**
     * finish sets this to true and reset sets it back to false.
     */
    public boolean active;
    /**
     * Set only by reset.
     */
    public boolean initialized;
    /**
     * reset puts this back to 0, and subclasses change it, for example through
     * ValueFeature.setState.
     */
    protected int state;

    public DeviceFeature(Device device) {
        this.device = device;
        this.listeners = new ArrayList<>();
    }

    // A null error means the feature was cancelled rather than failed
    public void finish(AccountResponse error) {
        // Unregistering before notifying means no further manager callbacks, onDeviceUpdated
        // included, reach a finished feature. With no manager this step is skipped but listeners
        // are still told.
        this.active = true;
        DeviceManager manager = this.device.manager;
        if (manager != null) {
            manager.removeListener(this);
        }
        for (Listener listener : new ArrayList<>(this.listeners)) {
            if (error == null) {
                listener.onCancelled(this);
                continue;
            }
            listener.onError(this, error);
        }
    }

    public final void addListener(Listener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void onDiscovererStateChanged(com.tortenor.devicelibrary.DeviceManager deviceManager, Discoverer discoverer) {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }

    /**
     * Final and empty, so subclasses cannot react to added devices.
     */
    @Override
    public final void onDeviceAdded(Device device) {
    }

    @Override
    public void onDeviceRemoved(Device device) {
    }

    public final void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    public final Device getDevice() {
        return this.device;
    }

    @Override
    public final void onDeviceUpdated(Device device) {
        // Compared by identity, so an equal but distinct Device object does not trigger update().
        if (device == this.device) {
            update();
        }
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Counterpart of finish(): state goes back to 0 and the feature re-registers with the manager
     * before listeners hear onReset.
     */
    protected final void reset() {
        this.active = false;
        this.initialized = true;
        this.state = 0;
        DeviceManager manager = this.device.manager;
        // With no manager the feature is not registered, yet listeners still hear onReset below.
        if (manager != null) {
            manager.addListener(this);
        }
        Iterator it = new ArrayList<>(DeviceFeature.this.listeners).iterator();
        while (it.hasNext()) {
            ((Listener) it.next()).onReset();
        }
    }

    /**
     * Called by onDeviceUpdated for this feature's own device, only while the feature is
     * registered with the manager.
     */
    public abstract void update();

    public interface Listener {
        void onCancelled(DeviceFeature deviceFeature);

        void onError(DeviceFeature deviceFeature, AccountResponse accountResponse);

        void onReset();
    }
}

/*
 * Base for discovery sources. It holds the current state, STOPPED until changed, and forwards
 * found, updated and lost events and state changes to one optional listener; subclasses decide
 * when. Each notify method does nothing beyond its log arguments when no listener is set.
 * notifyStateChanged stores the new state before calling the listener, so getState inside the
 * callback already returns it.
 */
package com.tortenor.devicelibrary.discovery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.common.core.error.AccountResponse;

import java.util.List;
import java.util.Locale;

public abstract class Discoverer {
    protected Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * A single listener. Events raised while it is null are dropped, not queued.
     */
    public DiscoveryListener listener;
    public DiscovererState state = DiscovererState.STOPPED;

    public abstract List<Class<? extends DiscoveryEvent>> getSupportedTypes();

    public final void notifyDeviceFound(DiscoveryEvent discoveryEvent) {
        Object[] logArgs = new Object[]{this.getClass().getSimpleName(), discoveryEvent};
        if (this.listener != null) {
            this.listener.onDeviceFound(this, discoveryEvent);
        }
    }

    /**
     * The state is recorded even with no listener attached.
     */
    protected final void notifyStateChanged(DiscovererState discovererState) {
        Object[] logArgs = new Object[]{this.getClass().getSimpleName(), this.state, discovererState};
        Object[] logArgs2 = new Object[]{this.getClass().getSimpleName(), this.state, discovererState};
        this.state = discovererState;
        if (this.listener != null) {
            this.listener.onStateChanged(this, discovererState);
        }
    }

    protected final void notifyDeviceLost(DiscoveryEvent discoveryEvent) {
        Object[] logArgs = new Object[]{this.getClass().getSimpleName(), discoveryEvent};
        if (this.listener != null) {
            this.listener.onDeviceLost(this, discoveryEvent);
        }
    }

    public abstract void start();

    protected final void notifyDeviceUpdated(DiscoveryEvent discoveryEvent) {
        Object[] logArgs = new Object[]{this.getClass().getSimpleName(), discoveryEvent};
        if (this.listener != null) {
            this.listener.onDeviceUpdated(this, discoveryEvent);
        }
    }

    public abstract void stop();

    public abstract AccountResponse getError();

    public final DiscovererState getState() {
        return this.state;
    }

    /**
     * Gives, for example, "BleDiscoverer supporting: [class …DiscoveredDevice]", using the list's
     * own toString.
     */
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s supporting: %s", this.getClass().getSimpleName(), this.getSupportedTypes());
    }

    public static interface DiscoveryListener {
        public void onDeviceFound(Discoverer discoverer, DiscoveryEvent event);

        public void onStateChanged(Discoverer discoverer, DiscovererState state);

        public void onDeviceLost(Discoverer discoverer, DiscoveryEvent event);

        public void onDeviceUpdated(Discoverer discoverer, DiscoveryEvent event);
    }

}

/*
 * Adds an int value to DeviceFeature and tells ValueListener listeners about value and state
 * changes, a general change, and a detach or failure. Each notifier copies the listener list and
 * then skips any listener that is only a plain Listener. Subclasses supply apply, start,
 * update-mode switching and the availability and enabled checks.
 */
package com.tortenor.devicelibrary.feature;

import com.tortenor.devicelibrary.Device;
import com.common.core.error.AccountResponse;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ValueFeature extends DeviceFeature {
    /**
     * Public, so assigning it directly skips the onValueSet notification that setValue sends.
     */
    public int value;

    public ValueFeature(Device device) {
        super(device);
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        // The value is stored before notifying, so a listener that reads getValue() sees the new
        // value.
        this.value = value;
        Iterator it = new ArrayList(ValueFeature.this.listeners).iterator();
        while (it.hasNext()) {
            Listener listener = (Listener) it.next();
            if (listener instanceof ValueListener) {
                ((ValueListener) listener).onValueSet(value);
            }
        }
    }

    /**
     * Writes the inherited state that getState() returns; reset() sets it back to 0 without this
     * notification.
     */
    protected final void setState(int state) {
        this.state = state;
        Iterator it = new ArrayList(ValueFeature.this.listeners).iterator();
        while (it.hasNext()) {
            Listener listener = (Listener) it.next();
            if (listener instanceof ValueListener) {
                ((ValueListener) listener).onStateSet(state);
            }
        }
    }

    /**
     * Notifies listeners without changing the value or the state.
     */
    public final void notifyChanged() {
        Iterator it = new ArrayList(ValueFeature.this.listeners).iterator();
        while (it.hasNext()) {
            Listener listener = (Listener) it.next();
            if (listener instanceof ValueListener) {
                ((ValueListener) listener).onChanged();
            }
        }
    }

    public abstract void apply(String folderLocation, String version);

    public abstract boolean isAvailable();

    public abstract boolean isEnabled();

    public abstract void start();

    public abstract void enableUpdateMode();

    public abstract void disableUpdateMode();

    // A null response means a detach, otherwise a failure
    public void fail(AccountResponse response) {
        // Unlike finish, this neither unregisters from the manager nor changes active, and plain
        // Listeners hear nothing.
        Iterator it = new ArrayList(ValueFeature.this.listeners).iterator();
        while (it.hasNext()) {
            Listener listener = (Listener) it.next();
            if (listener instanceof ValueListener) {
                ValueListener valueListener = (ValueListener) listener;
                if (response == null) {
                    valueListener.onDetached(this);
                } else {
                    valueListener.onFailed(this, response);
                }
            }
        }
    }

    public interface ValueListener extends Listener {
        void onChanged();

        void onDetached(DeviceFeature deviceFeature);

        void onFailed(DeviceFeature deviceFeature, AccountResponse accountResponse);

        void onStateSet(int state);

        void onValueSet(int value);
    }
}

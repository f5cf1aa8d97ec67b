package com.tortenor.devicelibrary.device;

import com.common.core.callback.ErrorHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Observable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class DeviceBase implements Observable {

    private final PropertyChangeSupport changeSupport;
    public Logger logger;
    private final Map<Class<?>, Integer> priorities;
    /**
     * Callbacks per requested type, held until flushPending runs for that same type.
     */
    private final Map<Class<?>, List<ErrorHandler>> pendingCallbacks;
    public Device device;
    public ChangeListener listener;

    /**
     * Starts loading the device for the given class. Called when the device is not loaded yet.
     * @param className class for which callbacks may be queued until the device is loaded.
     */
    protected abstract void connect(Class<?> className);

    protected DeviceBase() {
        logger = LoggerFactory.getLogger(getClass());
        changeSupport = new PropertyChangeSupport(this);
        priorities = new HashMap<>();
        pendingCallbacks = new HashMap<>();
    }

    protected final void notifyBooleanChange(String property, boolean old, boolean value) {
        // Nothing fires when old and value are equal.
        changeSupport.firePropertyChange(property, old, value);
    }

    protected final void notifyIntChange(String property, int old, int value) {
        changeSupport.firePropertyChange(property, old, value);
    }

    public final void notifyChange(String property, Object oldVal, Object newVal) {
        changeSupport.firePropertyChange(property, oldVal, newVal);
    }

    @Override
    public final void addPropertyListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public final void removePropertyListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public final void addNamedListener(String property, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(property, listener);
    }

    @Override
    public final void removeNamedListener(String property, PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(property, listener);
    }

    public final Device getDevice() {
        return device;
    }

    public final int getPriority(Class<?> adapterClass) {
        Integer priority = priorities.get(adapterClass);
        // Classes without a stored priority get 200.
        return priority != null ? priority : 200;
    }

    /**
     * Hands this device to the callback as the given type once it is loaded, starting to load it
     * first if needed.
     *
     * @param type The desired device interface.
     * @param callback Receives this device, or null if the device does not implement the type.
     *                 May be null.
     */
    @Override
    public final <T> void registerAdapter(Class<T> type, ErrorHandler<T, Class<T>> callback) {
        // A null callback still starts loading when the device is not loaded. Each call queues the
        // callback again, so registering the same callback twice notifies it twice.
        if (isLoaded()) {
            if (callback != null) {
                notifyCallback(type, callback);
            }
        } else {
            if (callback != null) {
                List<ErrorHandler> callbacks = pendingCallbacks.get(type);
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                    pendingCallbacks.put(type, callbacks);
                }
                callbacks.add(callback);
            }
            connect(type);
        }
    }

    /**
     * Notifies and drops the callbacks queued for the given type.
     */
    public final <T> void flushPending(Class<T> type) {
        Object[] details = {type, this};
        List<ErrorHandler> callbacks = pendingCallbacks.get(type);
        if (callbacks != null) {
            for (ErrorHandler callback : callbacks) {
                notifyCallback(type, callback);
            }
            // The list is dropped only after every callback has been notified, so each queued
            // callback is called once per flush.
            pendingCallbacks.remove(type);
        }
    }

    private <T> void notifyCallback(Class<T> type, ErrorHandler<T, Class<T>> callback) {
        if (callback != null) {
            // The cast is guarded by isInstance. A device that does not implement the type hands
            // the callback null, together with the type it was asked for.
            T e = type.isInstance(this) ? (T) this : null;
            callback.onResult(e, type);
        }
    }

    protected final void notifyListener() {
        Object[] details = {this};
        if (listener != null) {
            listener.onChanged();
        }
    }

    protected final boolean hasListeners() {
        // This counts named listeners as well as general ones, since getPropertyChangeListeners
        // returns both.
        PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners();
        return listeners.length != 0;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s with identifier: %s",
                getClass().getSimpleName(), getSettings());
    }

    /**
     * Listener notified through {@link #notifyListener()}.
     */
    public interface ChangeListener {

        /**
         * Called when the device notifies its listener.
         */
        void onChanged();
    }
}

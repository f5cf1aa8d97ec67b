package com.tortenor.devicelibrary.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortenor.devicelibrary.device.ContextDeviceProvider;
import com.tortenor.devicelibrary.device.GattDeviceBase;
import com.tortenor.devicelibrary.gatt.callback.CharacteristicChangedListener;
import com.tortenor.devicelibrary.gatt.callback.CharacteristicOperationListener;
import com.tortenor.devicelibrary.gatt.callback.ConnectionStateListener;
import com.tortenor.devicelibrary.gatt.callback.ServicesDiscoveredListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback handler for all gatt operations of a connection. Each event is dispatched to the
 * registered listeners and to the devices obtained from the registry.
 */
public final class GattEventDispatcher extends BluetoothGattCallback {

    /**
     * The class logger.
     */
    protected final Logger log = LoggerFactory.getLogger (this.getClass ());

    /**
     * The registry used by this dispatcher to obtain the devices the events are dispatched to.
     */
    @NonNull
    private final ContextDeviceProvider registry;

    /**
     * The key used to look up the devices in the [registry].
     */
    @NonNull
    private final String registryKey;

    /**
     * An ordered collection of [CharacteristicChangedListener] instances.
     */
    @NonNull
    private final List<CharacteristicChangedListener> characteristicChangedListeners;

    /**
     * An ordered collection of [CharacteristicOperationListener] instances.
     */
    @NonNull
    final List<CharacteristicOperationListener> characteristicOperationListeners;

    /**
     * An ordered collection of [ConnectionStateListener] instances.
     */
    @NonNull
    private final List<ConnectionStateListener> connectionListeners;

    /**
     * An ordered collection of [ServicesDiscoveredListener] instances.
     */
    @NonNull
    private final List<ServicesDiscoveredListener> servicesDiscoveredListeners;

    /**
     * The primary connection state listener.
     */
    @Nullable private ConnectionStateListener connectionListener;

    /**
     * If defined, the communicator receiving connection, descriptor and service discovery
     * events.
     */
    @Nullable BleCommunicator device;

    /**
     * Initializes a new [GattEventDispatcher] with the [registry] used to obtain the collection of
     * linked [GattDeviceBase] instances used throughout the dispatch methods.
     *
     * @param registry    the registry providing the devices for the dispatcher.
     * @param registryKey the key used to look up the devices in the registry.
     */
    public GattEventDispatcher (@NonNull final ContextDeviceProvider registry, @NonNull final String registryKey) {
        // The registry is queried again on every event rather than cached, so devices added to or
        // removed from it under this key are picked up by the next dispatch.
        this.registry = registry;
        this.registryKey = registryKey;

        // Listeners are called in registration order. The lists are plain ArrayLists walked with
        // for-each, so registering into a list from inside one of its own callbacks throws
        // ConcurrentModificationException.
        this.connectionListeners = new ArrayList < ConnectionStateListener > ();
        this.characteristicChangedListeners = new ArrayList < CharacteristicChangedListener > ();
        this.characteristicOperationListeners = new ArrayList < CharacteristicOperationListener > ();
        this.servicesDiscoveredListeners = new ArrayList < ServicesDiscoveredListener > ();
    }

    /**
     * Registers a characteristic changed listener if it is not registered yet.
     *
     * @param listener the listener to add.
     */
    public final void addCharacteristicChangedListener (@NonNull final CharacteristicChangedListener listener) {
        // Duplicates are detected by equals, so a listener registered twice still receives each
        // event once.
        if (!this.characteristicChangedListeners.contains (listener)) {
            this.characteristicChangedListeners.add (listener);
        }
    }

    /**
     * Sets the primary connection listener which will be the device communicator or the paired device
     * depending on device roles.
     *
     * @param listener the instance receiving the listener callbacks.
     */
    public final void setConnectionListener (@NonNull final ConnectionStateListener listener) {
        // The listener must implement both other interfaces, otherwise the casts below throw
        // ClassCastException after this field has already been assigned.
        this.connectionListener = listener;

        // The listener must also implement the [CharacteristicOperationListener] and
        // [ServicesDiscoveredListener] interfaces; it is added to their respective collections.
        if (!characteristicOperationListeners.contains (listener))
            characteristicOperationListeners.add ((CharacteristicOperationListener) listener);
        // An object already present is not added again. Replacing the primary listener leaves the
        // earlier one in both lists, where it keeps receiving read, write and discovery events.
        if (!servicesDiscoveredListeners.contains (listener))
            servicesDiscoveredListeners.add ((ServicesDiscoveredListener) listener);
    }

    /**
     * Determines whether the hosting object has a connection event callback (*the primary connection
     * listener which dictates the connection lifecycle.*).
     * @return true if it has an listener, false if not.
     */
    public final boolean hasConnectionListener () {
        // Only the primary listener counts here; listeners added through
        // addConnectionStateListener do not make this true.
        return this.connectionListener != null;
    }

    /**
     * Adds a [ConnectionStateListener] instance into the collection of instances used internal
     * during dispatches.
     *
     * @param listener the [ConnectionStateListener] instance to add.
     */
    public final void addConnectionStateListener (@NonNull final ConnectionStateListener listener) {
        // Null is ignored despite the annotation, and a listener already present is not added a
        // second time.
        if (!this.connectionListeners.contains (listener) && listener != null) {
            this.connectionListeners.add (listener);
        }
    }

    /**
     * Dispatch the [CharacteristicChangedListener.onCharacteristicChanged] method.
     *
     * Invocation will trigger any internally registered listeners.
     *
     * @param gatt           the hosting gatt connection instance.
     * @param characteristic the characteristic which received the value update.
     */
    @Override
    public final void onCharacteristicChanged (final @NonNull BluetoothGatt gatt, final @NonNull BluetoothGattCharacteristic characteristic) {
        // Dispatch the notification to configured characteristic listeners.
        for (final CharacteristicChangedListener listener : this.characteristicChangedListeners) {
            // Listeners are notified before the registry devices.
            if (listener != null) {
                listener.onCharacteristicChanged (gatt, characteristic);
            }
        }

        // The registry must return a GattDeviceBase array or null for this key; any other array
        // type throws ClassCastException here. A null array and null entries are skipped.
        final GattDeviceBase[] deviceList = (GattDeviceBase[]) registry.getDevices (this.registryKey);
        if (deviceList != null) {
            for (final GattDeviceBase devices : deviceList) {
                if (devices != null) {
                    devices.onCharacteristicChanged (gatt, characteristic);
                }
            }
        }
    }

    /**
     * Dispatch the [CharacteristicOperationListener.onCharacteristicRead] method.
     * * Invocation of this dispatch will trigger notification dispatches to any externally
     * registered listeners.
     *
     * @param gatt           the related hosting gatt connection instance.
     * @param characteristic the characteristic which received the operation callback.
     * @param status         an integer value which can be compared to the "BluetoothGatt.GATT_SUCCESS"
     * constant to determine whether the operation was successful or whether an error occured.
     */
    @Override
    public final void onCharacteristicRead (final @NonNull BluetoothGatt gatt, final @NonNull BluetoothGattCharacteristic characteristic, final int status) {
        // Dispatch the read callback to any configured characteristic operation listeners.
        for (final CharacteristicOperationListener listener : this.characteristicOperationListeners) {
            // The primary connection listener also sits in this list, so it receives reads and
            // writes here as well.
            if (listener != null)
                listener.onCharacteristicRead (gatt, characteristic, status);
        }

        final GattDeviceBase[] deviceList = (GattDeviceBase[]) this.registry.getDevices (this.registryKey);
        if (deviceList != null) {
            for (final GattDeviceBase devices : deviceList) {
                if (devices != null)
                    devices.onCharacteristicRead (gatt, characteristic, status);
            }
        }
    }

    /**
     * Dispatch the [CharacteristicOperationListener.onCharacteristicWrite] method.
     *
     * Dispatch of this invocation will trigger a callback dispatch to any externally registered
     * listeners as observers of this object.
     *
     * @param gatt           the related hosting gatt connection instance.
     * @param characteristic the characteristic which received the operation callback.
     * @param status         an integer value which can be compared to the "BluetoothGatt.GATT_SUCCESS" constant
     * to determine whether the operation was successful or whether an error occured.
     */
    @Override
    public final void onCharacteristicWrite (final @NonNull BluetoothGatt gatt, final @NonNull BluetoothGattCharacteristic characteristic, final int status) {
        /**
         * Dispatch the write callback to any configured characteristic operation listeners.
         */
        for (final CharacteristicOperationListener listener : this.characteristicOperationListeners) {
            if (listener != null) {
                listener.onCharacteristicWrite (gatt, characteristic, status);
            }
        }

        final GattDeviceBase[] deviceList = (GattDeviceBase[]) registry.getDevices (this.registryKey);
        if (deviceList != null) {
            for (final GattDeviceBase devices : deviceList) {
                if (devices != null)
                    devices.onCharacteristicWrite (gatt, characteristic, status);
            }
        }
    }

    /**
     * Handles notifications received from a connection state change for the remote device.
     *
     * @param gatt     the gatt instance to handle the change for.
     * @param status   the arbitrary status value applied to the connection state.
     * @param newState the new state to which the connection has been switched.
     */
    @Override
    public final void onConnectionStateChange (final @NonNull BluetoothGatt gatt, final int status, final int newState) {
        // Send the notification off to the main connection listener if assigned.
        if (this.connectionListener != null) {
            // The order is fixed: primary listener, then communicator, then added listeners, then
            // registry devices. An object set as primary and also added through
            // addConnectionStateListener is called twice.
            connectionListener.onConnectionStateChange (gatt, status, newState);
        }

        // Pass the callback over to the communicator if one is assigned.
        if (this.device != null) {
            this.device.onConnectionStateChange (gatt, status, newState);
        }

        // Pass the notification off to each of the externally defined listeners so that they can
        // respond to the changes themselves.
        for (final ConnectionStateListener listener : this.connectionListeners) {
            if (listener != null)
                listener.onConnectionStateChange (gatt, status, newState);
        }

        // Dispatch the callback to any devices using the dispatcher.
        final GattDeviceBase[] deviceList = (GattDeviceBase[]) registry.getDevices (this.registryKey);
        if (deviceList != null) {
            for (final GattDeviceBase devices : deviceList) {
                if (devices != null)
                    devices.onConnectionStateChange (gatt, status, newState);
            }
        }
    }

    /**
     * Forwards the descriptor read result to the communicator.
     *
     * @param gatt       the related hosting gatt connection instance.
     * @param descriptor the descriptor which received the operation callback.
     * @param status     an integer value which can be compared to the [GATT_SUCCESS] constant
     * to determine whether the operation was successful or whether an
     * error occured.
     */
    @Override
    public final void onDescriptorRead (final @NonNull BluetoothGatt gatt, final @NonNull BluetoothGattDescriptor descriptor, final int status) {
        if (this.device != null) {
            this.device.onDescriptorWrite (descriptor, status);
        }
    }

    /**
     * Forwards the descriptor write result to the communicator.
     *
     * @param gatt       the related hosting gatt connection instance.
     * @param descriptor the descriptor which received the operation callback.
     * @param status     an integer value which can be compared to the [GATT_SUCCESS] constant to
     * determine whether the operation was successful or whether an error occured.
     */
    @Override
    public final void onDescriptorWrite (final @NonNull BluetoothGatt gatt, final @NonNull BluetoothGattDescriptor descriptor, final int status) {
        // Descriptor results go only to the communicator; listeners and registry devices never see
        // them, and nothing happens when no communicator is set.
        if (this.device != null) {
            this.device.onDescriptorWrite (descriptor, status);
        }
    }

    /**
     * Dispatch the [onMtuChanged][BluetoothGattCallback.onMtuChanged] event callback.
     *
     * @param gatt   the related hosting gatt connection instance.
     * @param mtu    the arbitrary maximum transmission unit provided for the connection instance.
     * @param status an integer value which can be compared to the [GATT_SUCCESS] constant to
     * determine whether the operation was successful or whether an error occured.
     */
    @Override
    public final void onMtuChanged (final @NonNull BluetoothGatt gatt, final int mtu, final int status) {
        // The new MTU is passed to no listener: the communicator's listener only hears of a failed
        // start of service discovery, with the bond state (see BleCommunicator).
        registry.getDevices (this.registryKey);
    }

    /**
     * Dispatch the [onReadRemoteRss][BluetoothGattCallback.onReadRemoteRssi] event callback.
     *
     * @param gatt the related hosting gatt connection instance.
     * @param rssi the signal strength measured.
     * @param status an integer value which can be compared to the [GATT_SUCCESS] constant to
     * determine whether the operation was successful or whether an error occured.
     */
    @Override
    public final void onReadRemoteRssi (final @NonNull BluetoothGatt gatt, final int rssi, final int status) {
        registry.getDevices (this.registryKey);
    }

    /**
     * Handles [onServicesDiscovered][BluetoothGattCallback.onServicesDiscovered] callback roots.
     *
     * @param gatt   the related hosting gatt connection instance.
     * @param status an integer value which can be compared to the [GATT_SUCCESS] constant to
     * determine whether the operation was successful or whether an error occured.
     */
    @Override
    public final void onServicesDiscovered (final @NonNull BluetoothGatt gatt, final int status) {
        // The label lets a service without characteristics end the whole success block, skipping
        // the ready signal, while the listener loop below still runs.
        discovery:
        if (this.device != null) {
            final BleCommunicator communicator = this.device;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final List<BluetoothGattService> services = gatt.getServices ();
                // The services listener sees the full list before any characteristic is cached,
                // even when discovery later turns out incomplete.
                if (communicator.connectionListener != null) {
                    communicator.connectionListener.onServicesDiscovered (gatt.getDevice (), services);
                }

                // Cache every characteristic by UUID; stop as soon as a service has none.
                for (final BluetoothGattService service : services) {
                    final List<BluetoothGattCharacteristic> serviceCharacteristics = service.getCharacteristics ();
                    // One empty service marks discovery incomplete: characteristics of services
                    // already visited stay cached, but setServicesDiscovered(true) is not called.
                    if (serviceCharacteristics.isEmpty ()) {
                        communicator.onIncompleteDiscovery ();
                        break discovery;
                    }
                    for (final BluetoothGattCharacteristic characteristic : serviceCharacteristics) {
                        // Keyed by UUID, so when two services share a characteristic UUID only the
                        // one from the later service is kept.
                        communicator.characteristics.put (characteristic.getUuid (), characteristic);
                    }
                }
                // Ready is signalled only after every service has been walked and cached.
                communicator.setServicesDiscovered (true);
            } else {
                // A closed communicator is not disconnected again; in both cases it is marked as
                // not discovered.
                if (!communicator.isClosed ()) {
                    gatt.disconnect ();
                }
                communicator.setServicesDiscovered (false);
            }
        }

        // These listeners are told on every outcome, success, failure, incomplete discovery or no
        // communicator set, with the status as received.
        for (final ServicesDiscoveredListener listener : this.servicesDiscoveredListeners) {
            listener.onServicesDiscovered (gatt, status);
        }
    }
}

package com.tortenor.devicelibrary.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.common.core.error.AccountResponse;
import com.common.core.callback.ResponseHandler;
import com.tortenor.devicelibrary.DeviceSettings;
import com.tortenor.devicelibrary.gatt.BleCommunicator;
import com.tortenor.devicelibrary.gatt.callback.CharacteristicChangedListener;
import com.tortenor.devicelibrary.gatt.callback.CharacteristicOperationListener;
import com.tortenor.devicelibrary.gatt.callback.ConnectionStateListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

/**
 * A {@link DeviceBase} backed by a {@link BleCommunicator}.
 *
 * Reads the required characteristics and registers for notifications on the optional ones,
 * and reports the device as loaded once all required characteristics have been read.
 */
public abstract class GattDeviceBase extends DeviceBase implements CharacteristicChangedListener,
        CharacteristicOperationListener, ConnectionStateListener {

    /**
     * Class passed to flushPending once loading completes; connect(Class) starts a connection only
     * when asked for this class.
     */
    protected final Class<?> deviceClass;
    public final BleCommunicator gattClient;
    final UUID[] serviceUuids;
    /**
     * Required characteristics not yet read since construction or the last disconnect. Loading is
     * complete only when this is empty.
     */
    private final HashSet<UUID> pendingUuids;
    private final DeviceSettings deviceSettings;
    /**
     * True from the connect request until loading completes or the link drops. It stops a second
     * gattClient.connect while one is under way.
     */
    protected boolean connectRequested;
    final UUID[] optionalUuids;

    /**
     * A null response means the connection succeeded; any other response goes to notifyHost and
     * reads nothing.
     */
    private final ResponseHandler<AccountResponse> connectCallback =
            new ResponseHandler<AccountResponse>() {
        @Override
        public void onResponse(AccountResponse accountResponse) {
            if (accountResponse == null) {
                Object[] details = {deviceClass.getSimpleName()};
                if (serviceUuids.length <= 0) {
                    // No required characteristics, so the device is loaded as soon as it is
                    // connected
                    connectRequested = false;
                    flushPending(deviceClass);
                    return;
                }

                // Use cached required characteristics where present, read the others
                for (UUID uuid : serviceUuids) {
                    // Cached values go through onCharacteristicRead with GATT_SUCCESS, so they
                    // clear pendingUuids the same way a fresh read does.
                    if (gattClient.readCharacteristics.containsKey(uuid)) {
                        GattDeviceBase.this.onCharacteristicRead(gattClient.gatt,
                                gattClient.readCharacteristics.get(uuid), BluetoothGatt.GATT_SUCCESS);
                    } else {
                        gattClient.readCharacteristic(uuid);
                    }
                }

                if (optionalUuids != null) {
                    // Register for additional notifications
                    for (final UUID uuid : optionalUuids) {
                        // Notification results are not awaited, so optional characteristics never
                        // hold back loading.
                        gattClient.setNotification(uuid, true, new ResponseHandler<Integer>() {
                            @Override
                            public void onResponse(Integer integer) {
                                Object[] notificationDetails = {deviceClass.getSimpleName(), uuid, integer};
                            }
                        });
                    }
                }
            } else {
                Object[] details = {deviceClass.getSimpleName()};
                gattClient.notifyHost();
            }
        }
    };

    /**
     * Copy the given byte array without its trailing zero bytes.
     *
     * @param array byte array to be trimmed of trailing zeros.
     * @return copy of array without trailing zeros.
     */
    protected static byte[] trimTrailingZeros(byte[] array) {
        // Walks back from the last byte to the last non-zero one. For example, {0x41, 0x42, 0, 0}
        // gives {0x41, 0x42}. An empty or all-zero array leaves i at -1 and gives an empty array.
        int i = array.length - 1;
        while (i >= 0 && array[i] == 0) {
            --i;
        }
        return Arrays.copyOf(array, i + 1);
    }

    /**
     * Create an adapter with settings controlled by the given manager and for the given service.
     *  @param manager specifies the DeviceSettings to assign to this adapter.
     * @param deviceClass specifies the abstract class of the device.
     */
    protected GattDeviceBase(DeviceSettings manager, Class<?> deviceClass) {
        // No communicator and no required characteristics.
        this(manager, deviceClass, null, new UUID[0]);
    }

    /**
     * Create an adapter with settings controlled by the given manager and for the given service.
     *  @param manager specifies the DeviceSettings to assign to this adapter.
     * @param deviceClass specifies the abstract class of the device.
     * @param gattClient specifies the bluetooth communicator to for GATT operations.
     */
    protected GattDeviceBase(DeviceSettings manager, Class<?> deviceClass, BleCommunicator gattClient) {
        this(manager, deviceClass, gattClient, new UUID[0]);
    }

    /**
     * Create an adapter with settings controlled by the given manager
     *  @param manager specifies the DeviceSettings to assign to this adapter.
     * @param deviceClass specifies the class of the device.
     * @param gattClient specifies the communicator to use for GATT operations.
     * @param serviceUuids the required characteristics to be handled by this device adapter.
     */
    protected GattDeviceBase(DeviceSettings manager, Class<?> deviceClass, BleCommunicator gattClient,
                             UUID[] serviceUuids) {
        this(manager, deviceClass, gattClient, serviceUuids, new UUID[0]);
    }

    /**
     * Both arrays are cloned, so they must be non-null, and later changes by the caller do not
     * reach this device. Every required characteristic starts as pending, so the device is not
     * loaded until each one is read once.
     */
    protected GattDeviceBase(DeviceSettings manager, Class<?> deviceClass, BleCommunicator gattClient,
            UUID[] serviceUuids, UUID[] optionalUuids) {
        deviceSettings = manager;
        this.deviceClass = deviceClass;
        this.gattClient = gattClient;
        this.serviceUuids = serviceUuids.clone();
        pendingUuids = new HashSet<>();
        this.optionalUuids = optionalUuids.clone();
        pendingUuids.addAll(Arrays.asList(this.serviceUuids));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {}

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothGatt.STATE_DISCONNECTED && serviceUuids != null) {
            // All required characteristics have to be read again after reconnecting
            pendingUuids.addAll(Arrays.asList(serviceUuids));
            connectRequested = false;
            Object[] details = {deviceClass.getSimpleName(), pendingUuids};
        } else if (newState == BluetoothGatt.STATE_CONNECTED && deviceClass != null && hasListeners()
                && !connectRequested && !isLoaded()) {
            // Start loading when listeners are waiting and loading isn't already under way
            Object[] details = {deviceClass.getSimpleName()};
            // A null callback queues nothing, but since the device is not loaded this still
            // reaches connect(deviceClass).
            registerAdapter(deviceClass, null);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {}

    @Override
    protected void connect(Class<?> serviceClass) {
        // Requests for any other class start no connection.
        if (deviceClass.equals(serviceClass) && !connectRequested) {
            connectRequested = true;
            gattClient.connect(connectCallback);
        } else if (gattClient != null && gattClient.isConnected()) {
            Object[] details = {deviceClass.getSimpleName(), pendingUuids,
                    Arrays.toString(pendingUuids.toArray())};
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            UUID uuid = characteristic.getUuid();
            // Only required characteristics are counted. A repeated read or a read of any other
            // characteristic returns false and changes nothing.
            if (pendingUuids.remove(uuid)) {
                Object[] details = {deviceClass.getSimpleName(), pendingUuids.size()};
            }
            // Loading is complete once all required characteristics have been read
            if (connectRequested && pendingUuids.isEmpty()) {
                // Cleared before flushPending, so callbacks that register again see a loaded
                // device and are answered at once.
                connectRequested = false;
                flushPending(deviceClass);
            }
        } else if ((status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION ||
                status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION ||
                status == 137) && gattClient != null) {
            gattClient.onBondLost();
        }
    }

    @Override
    public final DeviceSettings getSettings() {
        return deviceSettings;
    }

    @Override
    public boolean isLoaded() {
        // With no required characteristics, being connected is enough.
        // Without a communicator (the two-argument constructor) there is nothing to connect.
        return (gattClient == null || gattClient.isConnected()) && pendingUuids.isEmpty();
    }

    /**
     * Only status 250 is acted on; every other status is ignored.
     */
    public final class CharacteristicReadCallback extends ResponseHandler<Integer> {

        private final UUID uuid;

        public CharacteristicReadCallback(UUID uuid) {
            this.uuid = uuid;
        }

        @Override
        public void onResponse(Integer status) {
            if (status == 250) {
                // Report the characteristic's operation as failed
                GattDeviceBase.this.onCharacteristicWrite(null, gattClient.findCharacteristic(uuid),
                                             BluetoothGatt.GATT_FAILURE);
            }
        }
    }
}

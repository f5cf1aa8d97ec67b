/*
 * Wraps a communicator as a connectable device: connect, disconnect and connection checks go
 * straight to the communicator, the device always counts as loaded, and connection state changes
 * are republished as "isConnected" property changes after the base class has handled them.
 */
package com.tortenor.devicelibrary.device;

import android.bluetooth.BluetoothGatt;

import com.tortenor.devicelibrary.DeviceSettings;
import com.tortenor.devicelibrary.capability.Connectable;
import com.tortenor.devicelibrary.gatt.BleCommunicator;

public final class StandardGattDevice extends GattDeviceBase implements Connectable {

    public StandardGattDevice(DeviceSettings deviceSettings, BleCommunicator gattClient) {
        super(deviceSettings, Connectable.class, gattClient);
    }

    @Override
    public void connect() {
        gattClient.connect(null);
    }

    @Override
    public void disconnect() {
        gattClient.disconnect(null);
    }

    @Override
    public boolean isConnected() {
        return gattClient.isConnected();
    }

    @Override
    public boolean isLoaded() {
        // Because this is always true, registerAdapter hands each callback over at once and never
        // queues callbacks or starts a load.
        return true;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // The base class's connected branch never starts a load here, because isLoaded() is always
        // true.
        super.onConnectionStateChange(gatt, status, newState);

        if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            notifyBooleanChange("isConnected", true, false);
        } else if (newState == BluetoothGatt.STATE_CONNECTED) {
            notifyBooleanChange("isConnected", false, true);
        }
    }

    @Override
    public void connect(Class<?> serviceClass) {
        // Always loaded, so there is nothing to load here
    }
}

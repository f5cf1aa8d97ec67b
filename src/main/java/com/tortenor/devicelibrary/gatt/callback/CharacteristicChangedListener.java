package com.tortenor.devicelibrary.gatt.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Used for listeners which need to react to characteristic changed callbacks pushed by the dispatcher
 * instances used by the framework and active connection instances for the remote device.
 */
public interface CharacteristicChangedListener {
    /**
     * Triggered if and when a characteristic receives a change notification
     * whilst this listener is connected to the event source.
     *
     * @param gatt           the related hosting gatt connection instance.
     * @param characteristic the characteristic which received the operation callback.
     */
    void onCharacteristicChanged (final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic);
}

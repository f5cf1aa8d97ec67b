package com.tortenor.devicelibrary.gatt.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Interface for listeners which are interested in interacting with operational callbacks and
 * receiving reads and write requests and data.
 *
 * Instances which relay on gatt connection operations to host services should implement this.
 */
public interface CharacteristicOperationListener {
    /**
     * Triggered when a pushed characteristic write has completed.
     *
     * @param gatt           the related hosting gatt connection instance.
     * @param characteristic the characteristic which received the operation callback.
     * @param status         an integer value which can be compared to the [GATT_SUCCESS] constant to
     * determine whether the operation was successful or whether an error occured.
     */
    void onCharacteristicWrite (final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status);

    /**
     * Triggered when a pushed characteristic read has completed.
     *
     * @param gatt           the related hosting gatt connection instance.
     * @param characteristic the characteristic which received the operation callback.
     * @param status         an integer value which can be compared to the [GATT_SUCCESS] constant to
     * determine whether the operation was successful or whether an error occured.
     */
    void onCharacteristicRead (final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status);
}

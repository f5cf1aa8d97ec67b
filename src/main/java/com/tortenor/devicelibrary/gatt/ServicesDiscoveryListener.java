/*
 * Declares callbacks for a device's discovered service list and for a failed start of service
 * discovery, given the bond state.
 */
package com.tortenor.devicelibrary.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public interface ServicesDiscoveryListener {
    void onServicesDiscovered (BluetoothDevice device, List<BluetoothGattService> serviceList);
    void onServiceDiscoveryStartFailed (int bondState);
}

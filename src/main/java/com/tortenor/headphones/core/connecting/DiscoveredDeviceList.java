/*
 * Keeps an observable list of connected device addresses for data binding. The connection manager
 * calls the three listener methods, and each one edits addresses and then notifies the same two
 * bound property ids so that bound views re-read the list; a completed sync empties it.
 */
package com.tortenor.headphones.core.connecting;

import com.tortenor.devicelibrary.connect.DeviceConnectionManager;
import com.tortenor.devicelibrary.device.DeviceProvider;
import com.tortenor.devicelibrary.util.StatusListener;

import java.util.ArrayList;
import java.util.List;

public final class DiscoveredDeviceList extends androidx.databinding.BaseObservable implements StatusListener {

    public final List<String> addresses = new ArrayList<>();

    DeviceConnectionManager connectionManager;

    /**
     * The provider is kept only when it is a DeviceConnectionManager; otherwise connectionManager
     * stays null and SearchingForDeviceFragment never registers this list.
     */
    DiscoveredDeviceList(DeviceProvider connectionManager) {
        if (connectionManager instanceof DeviceConnectionManager) {
            this.connectionManager = (DeviceConnectionManager) connectionManager;
        }
    }

    @Override
    public final void onDeviceConnected(String macAddress) {
        addresses.add(macAddress);
        notifyPropertyChanged(5);
        notifyPropertyChanged(12);
    }

    @Override
    public final void onDeviceDisconnected(String macAddress) {
        addresses.remove(macAddress);
        notifyPropertyChanged(5);
        notifyPropertyChanged(12);
    }

    @Override
    public final void onSyncComplete() {
        addresses.clear();
        notifyPropertyChanged(5);
        notifyPropertyChanged(12);
    }

}

/*
 * Receives metadata callbacks and forwards them to registered listeners, keeping the last
 * non-empty device list for lookups by subclasses.
 */
package com.tortenor.headphones.sharedutilities.metadata;

import com.tortenor.cache.PackageNode;

import java.util.ArrayList;
import java.util.List;

public abstract class MetadataBroadcaster implements MetadataListener {
    private final List<MetadataListener> listeners = new ArrayList<>();
    protected List<PackageNode> deviceList;

    protected MetadataBroadcaster() {
    }

    @Override
    public final void onMetadataLoaded(List<PackageNode> devices){
		// An empty list is reported as cleared and leaves the previous deviceList in place.
		if (devices.isEmpty()) {
			notifyCleared();
			return;
		}

		this.deviceList = devices;
		// Listeners are notified from a copy, so a listener may add or remove listeners during its
		// callback.
		for (MetadataListener listener : new ArrayList<>(this.listeners)) {
			listener.onMetadataLoaded(deviceList);
		}
    }

    public final List<PackageNode> getDeviceList() {
		return deviceList;
    }

	public final void addListener(MetadataListener listener) {
		this.listeners.add(listener);
	}

	public final void removeListener(MetadataListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public final void onMetadataCleared() {
		notifyCleared();
	}

    private void notifyCleared() {
        for (MetadataListener listener : new ArrayList<>(this.listeners)) {
			listener.onMetadataCleared();
        }
    }
}

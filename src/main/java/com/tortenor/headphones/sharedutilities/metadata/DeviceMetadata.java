/*
 * Process-wide holder of the headphones device metadata list, fed by a MetadataFetcher that the
 * constructor starts and shared through init and getInstance. Lookups match nodes by their "model"
 * metadata and wrap the match in FirmwareInfo. A built-in listener starts a firmware download each
 * time a non-empty list arrives, so FirmwareDownload must be initialised before metadata loads.
 */
package com.tortenor.headphones.sharedutilities.metadata;

import android.content.Context;

import com.tortenor.cache.PackageNode;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Described;

import java.util.List;

public final class DeviceMetadata extends MetadataBroadcaster {

    private static DeviceMetadata instance;

    public final MetadataFetcher fetcher;

	private DeviceMetadata(Context context) {
		super();
		// The %s in the format receives the preferred or default server base. The asset and cache
		// directory names give the bundled fallback file and its local copy.
		this.fetcher = new MetadataFetcher(context, "%s/dml/getDMLJSON.php?f=headphones_metadata", "headphones_metadata.json", "headphones_cache", this);
        this.fetcher.load();
		addListener(new FirmwareRefreshListener());
	}

	public static DeviceMetadata getInstance() {
        if (instance == null) {
            throw new RuntimeException("DeviceMetadata had not been initialised. Call init passing in context");
        }
        return instance;
	}

	public static DeviceMetadata init(Context context) {
        synchronized (DeviceMetadata.class) {
            if (instance == null) {
                instance = new DeviceMetadata(context);
            }
        }
        return instance;
	}

	/**
	 * Returns null before the first non-empty list arrives, or when no node's model matches.
	 */
	public final PackageNode findDeviceByModel(String model) {
		if (this.deviceList == null) {
			return null;
        }

		for (PackageNode pn : deviceList) {
			String pnModel = pn.getMetadata("model");
			if (pnModel != null && pnModel.equals(model)) {
				return pn;
			}
		}
		return null;
	}

	public final FirmwareInfo getFirmwareInfo(Device device) {
		String model;
		PackageNode node;

		Described described = device.getFeature(Described.class);
		if (described == null) {
			return null;
		}

		model = described.getModel();
		node = this.findDeviceByModel(model);
		if (node == null) {
			return null;
		}

		return new FirmwareInfo(node);
	}

	static final class FirmwareRefreshListener implements MetadataListener {
		@Override
		public final void onMetadataLoaded(List<PackageNode> devices) {
			FirmwareDownload.getInstance().download();
		}

		@Override
		public final void onMetadataCleared() {
		}
	}
}

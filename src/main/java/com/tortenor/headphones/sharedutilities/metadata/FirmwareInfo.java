/*
 * Wraps one device metadata node to read its firmware fields and decide whether a connected
 * device's firmware is older than the latest. It also checks whether the required firmware files
 * are present. ensureFirmwareReady ties these together: when an update exists but files are
 * missing, it queues FirmwareDownload on a background task and reports not ready, so callers must
 * ask again after the download finishes.
 */
package com.tortenor.headphones.sharedutilities.metadata;

import android.os.AsyncTask;

import com.tortenor.cache.PackageNode;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Identified;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FirmwareInfo {

	/**
	 * hasRequiredFiles needs all four names present, and unpackIfMissing extracts exactly these.
	 */
	public static final List<String> requiredFiles = Collections.unmodifiableList(Arrays.asList("Cypress_BLE.cyacd", "Cypress_Capsense.cyacd", "csr.dfu", "eeprom.bin"));

    public final PackageNode device;

    FirmwareInfo(PackageNode device) {
        this.device = device;
    }

    public final String getMarketingName() {
        return device.getMetadata("marketingName");
    }

    private static int parseVersionPart(String part, int start, int end) {
		return Integer.parseInt(part.substring(start, end));
	}

	// Dotted versions compare part by part as numbers; a missing part counts as 0
	private static int compareDotted(String deviceVersion, String newVersion) {
		String[] deviceParts = deviceVersion.split("\\.");
		String[] newParts = newVersion.split("\\.");
		// "1.2" against "1.10" compares 2 with 10 and returns a negative value. "1.2" against
		// "1.2.0" pads the missing part with 0 and returns 0.
		for (int i = 0; i < Math.max(deviceParts.length, newParts.length); i++) {
			int difference = Integer.compare(i < deviceParts.length ? Integer.parseInt(deviceParts[i]) : 0,
					i < newParts.length ? Integer.parseInt(newParts[i]) : 0);
			if (difference != 0) {
				return difference;
			}
		}
		return 0;
	}

	// Versions are either dotted strings or 16-digit codes made of fixed-width parts
	public final boolean isUpdateAvailable(Device device) {
		boolean updateAvailable = false;

		Identified identified = device.getFeature(Identified.class);
		if (identified != null) {
			String deviceVersion = identified.getTitle();
			String newVersion = this.getLatestVersion();
			// A dotted device version is checked in three ways. Against another dotted version it
			// uses compareDotted. Against a version not 16 characters long it compares the device
			// id with that version as an integer. Against a 16-digit code it always counts as
			// older. A non-dotted device version is compared only with another 16-digit code;
			// otherwise the result is false.
			if (deviceVersion.contains(".")) {
				if (newVersion.contains(".")) {
					updateAvailable = compareDotted(deviceVersion, newVersion) < 0;
				} else if (newVersion.length() != 16) {
					int deviceId = identified.getId();
					updateAvailable = deviceId < Integer.parseInt(newVersion);
				} else {
					updateAvailable = true;
				}
			} else if (deviceVersion.length() == 16 && newVersion.length() == 16) {
				// Splits a 16-digit code into widths 1,3,3,3,3,3, so "1002003004005006" gives 1,
				// 2, 3, 4, 5, 6.
				int deviceB0 = parseVersionPart(deviceVersion, 0, 1);
				int newB0 = parseVersionPart(newVersion, 0, 1);
				int deviceB1 = parseVersionPart(deviceVersion, 1, 4);
				int newB1 = parseVersionPart(newVersion, 1, 4);
				int deviceB2 = parseVersionPart(deviceVersion, 4, 7);
				int newB2 = parseVersionPart(newVersion, 4, 7);
				int deviceB3 = parseVersionPart(deviceVersion, 7, 10);
				int newB3 = parseVersionPart(newVersion, 7, 10);
				int deviceB4 = parseVersionPart(deviceVersion, 10, 13);
				int newB4 = parseVersionPart(newVersion, 10, 13);
				int deviceB5 = parseVersionPart(deviceVersion, 13, 16);
				int newB5 = parseVersionPart(newVersion, 13, 16);
				// The first part that differs decides, as the parts are fixed-width digits.
				if (deviceB0 != newB0 ? deviceB0 < newB0 : deviceB1 != newB1 ? deviceB1 < newB1 : deviceB2 != newB2 ? deviceB2 < newB2 : deviceB3 != newB3 ? deviceB3 < newB3 : deviceB4 != newB4 ? deviceB4 < newB4 : deviceB5 < newB5) {
					updateAvailable = true;
				}
			}
		}

		return updateAvailable;
	}

    /**
     * Returns true only when an update exists and firmwareDirectory already holds all required
     * files. download fills cache/Firmware/Px/<latest title>, so that is the directory that
     * becomes ready.
     */
    public final boolean ensureFirmwareReady(Device device, File firmwareDirectory) {
        boolean updateAvailable = this.isUpdateAvailable(device);
		boolean firmwareDownloaded = false;
		if (updateAvailable) {
			firmwareDownloaded = FirmwareInfo.hasRequiredFiles(firmwareDirectory);
			if (!firmwareDownloaded) {
				new FirmwareDownloadTask().execute();
			}
        }
		return updateAvailable && firmwareDownloaded;
    }

    public final String getLatestVersion() {
        return this.device.getMetadata("latestFirmwareVersion");
    }

    public final String getLatestTitle() {
		return device.getMetadata("latestFirmwareTitle");
	}

    public final String getDownloadUrl() {
        return device.getMetadata("firmwareDownloadURL");
    }

    static boolean hasRequiredFiles(File firmwareDirectory) {
        // A missing directory lists as null and counts as not ready; extra files are ignored.
        String[] firmwareFiles = firmwareDirectory.list();
		if (firmwareFiles == null) {
			return false;
        }

		for (String fileFirmwareName: requiredFiles) {
			if (!Arrays.asList(firmwareFiles).contains(fileFirmwareName)) {
				return false;
			}
		}
		return true;
	}

    /**
     * execute() uses AsyncTask's default serial executor, so queued downloads run one after
     * another off the main thread.
     */
    static final class FirmwareDownloadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected final Void doInBackground(Void... params) {
			return downloadNow();
		}

		private static Void downloadNow() {
			FirmwareDownload.getInstance().download();
			return null;
		}
    }
}

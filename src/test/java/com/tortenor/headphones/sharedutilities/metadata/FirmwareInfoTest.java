package com.tortenor.headphones.sharedutilities.metadata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortenor.cache.PackageNode;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.DeviceSettings;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.device.DeviceBase;
import com.tortenor.devicelibrary.feature.ValueFeature;
import java.util.Collections;
import org.junit.Test;

public class FirmwareInfoTest {

    @Test
    public void updateIsAvailableOnlyForAnOlderVersionOnTheHeadset() {
        // A dotted version on the headset: its build number against the latest version number.
        assertTrue(available("1.2.0", 1002, "1003"));
        assertFalse(available("1.3.0", 1003, "1003"));
        assertTrue(available("1.3.0", 1003, "1004000000000000"));
        // 16-digit codes: compared part by part (1, 3, 3, 3, 3 and 3 digits).
        assertTrue(available("1003000000000000", 0, "1004000000000000"));
        assertTrue(available("1003000000000000", 0, "1003000000000001"));
        assertFalse(available("1003000000000001", 0, "1003000000000001"));
        // No version read from the headset yet.
        assertFalse(available("", 0, "1004000000000000"));
    }

    private static boolean available(String headsetVersion, int buildNumber, String latestVersion) {
        PackageNode product = new PackageNode("headphones",
                Collections.singletonMap("latestFirmwareVersion", latestVersion), null);
        DeviceManager manager = new DeviceManager();
        manager.onDevicesAdded(null, new DeviceBase[] {new Firmware(headsetVersion, buildNumber)});
        Device device = manager.getDevices()[0];
        return new FirmwareInfo(product).isUpdateAvailable(device);
    }

    // The headset's firmware revision and build number, as its device information feature reports them.
    private static final class Firmware extends DeviceBase implements Identified {
        private final String version;
        private final int buildNumber;

        Firmware(String version, int buildNumber) {
            this.version = version;
            this.buildNumber = buildNumber;
        }

        @Override
        public String getTitle() {
            return version;
        }

        @Override
        public int getId() {
            return buildNumber;
        }

        @Override
        public ValueFeature getFeature() {
            return null;
        }

        @Override
        public DeviceSettings getSettings() {
            return new DeviceSettings(Collections.singletonMap("mac", "00:11:22:33:44:55"));
        }

        @Override
        public boolean isLoaded() {
            return true;
        }

        @Override
        protected void connect(Class<?> type) {
        }
    }

    @Test
    public void aNewerHeadsetIsOfferedNoDowngradeAndDottedLatestVersionsCompare() {
        // 16-digit codes: the first part that differs decides.
        assertFalse(available("1004000000000000", 0, "1003000000000001"));
        // A dotted latest version: against the headset's dotted version, part by part.
        assertTrue(available("1.3.0", 1003, "1.4.0"));
        assertFalse(available("1.10.0", 1010, "1.9.2"));
        assertFalse(available("1.4.0", 1004, "1.4.0"));
    }
}

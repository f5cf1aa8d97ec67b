/*
 * Checks how BleDiscoverer reacts when its start conditions are missing and when scan registration
 * fails, under Robolectric. errorOnStart starts a discoverer, expects the ERROR state and returns
 * the error code, so each step can drop one more missing condition and check the code that takes
 * its place. A second test checks that a registration failure makes the discoverer retry the scan
 * on a timer, and that stopping it first cancels the retry.
 */
package com.tortenor.devicelibrary.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import com.tortenor.headphones.AppTestRunner;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(AppTestRunner.class)
public class BleDiscovererTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

    @Test
    public void startReportsWhatKeepsItFromScanning() {
        shadowOf(adapter).setEnabled(false);
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 0);
        BleDiscoverer discoverer = new BleDiscoverer(app, adapter);
        // With the adapter off, location off and no permission, the code is 300. Granting the
        // permission gives 200 and a null adapter gives 100. The test thus expects the permission
        // check first, then the adapter.
        assertEquals(300, errorOnStart(discoverer));
        assertEquals("BLEDiscoverer", discoverer.getError().source);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(200, errorOnStart(discoverer));
        assertEquals(100, errorOnStart(new BleDiscoverer(app, null)));

        shadowOf(adapter).setEnabled(true);
        BleDiscoverer located = new BleDiscoverer(app, adapter);
        // With the adapter on and only location off, the code is 400.
        assertEquals(400, errorOnStart(located));
        // Location switched on: the MODE_CHANGED broadcast resumes the scan.
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(located.getError());
        assertEquals(DiscovererState.STARTED, located.getState());
    }

    /**
     * Expects ERROR straight after start(), so the error must be set synchronously.
     */
    private int errorOnStart(BleDiscoverer discoverer) {
        discoverer.start();
        assertEquals(DiscovererState.ERROR, discoverer.getState());
        return discoverer.getError().code;
    }

    @Test
    public void aRegistrationFailureRestartsTheScanAfter15sUnlessStoppedMeanwhile() {
        shadowOf(adapter).setEnabled(true);
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BleDiscoverer discoverer = new BleDiscoverer(app, adapter);
        discoverer.start();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Fails the scan's only registered callback, which the test expects to report code 2.
        scanner.getScanCallbacks().iterator().next().onScanFailed(ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED);
        assertEquals(2, discoverer.getError().code);
        // idleFor moves the looper clock ahead, so the 15 s restart runs at once, without a real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(discoverer.getError());
        assertEquals(DiscovererState.STARTED, discoverer.getState());

        scanner.getScanCallbacks().iterator().next().onScanFailed(ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED);
        // Stopping before the 15 s pass must cancel the pending restart, leaving no scan callback
        // registered.
        discoverer.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }
}

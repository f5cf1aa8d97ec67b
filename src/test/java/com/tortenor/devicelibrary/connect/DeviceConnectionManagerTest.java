/*
 * Runs DeviceConnectionManager inside a DeviceManager that is fed by a BleDiscoverer, with
 * simulated Headset stubs under Robolectric. stack builds that chain with Bluetooth on, location
 * on and coarse location granted, then starts the manager; a listener copies the mac setting of
 * each removed device into removed. The tests cover lowering of the RSSI threshold over time,
 * dropping lost headsets, how a link handles connect and disconnect crossing, and which failed
 * reads break the link. Idling the main looper delivers posted callbacks, and waitUntil polls for
 * changes made on other threads.
 */
package com.tortenor.devicelibrary.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import com.common.core.callback.ResponseHandler;
import com.common.core.error.AccountResponse;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.bonded.BondedDeviceTracker;
import com.tortenor.devicelibrary.capability.Connectable;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.capability.Labeled;
import com.tortenor.devicelibrary.device.DeviceBase;
import com.tortenor.devicelibrary.device.GattDeviceBase;
import com.tortenor.devicelibrary.discovery.BleDiscoverer;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.devicelibrary.gatt.BleCommunicator;
import com.tortenor.headphones.AppTestRunner;
import com.tortenor.stubs.headset.Headset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class DeviceConnectionManagerTest {
    private static final String A = "00:11:22:AA:BB:01";
    private static final String B = "00:11:22:AA:BB:02";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    private final DeviceManager manager = new DeviceManager();
    private final List<String> removed = new ArrayList<>();
    private BleDiscoverer discoverer;

    @Test
    public void newHeadsetsMustReachTheThresholdWhichIsLoweredByTenEachIntervalOnceBelowTheMinimum() throws Exception {
        // stack passes -60 and -75 and a 1 s interval. The -65 headset must not be forced at the
        // starting threshold; the test then expects -70, then -80, and no step after that, since
        // -80 is already below -75.
        DeviceConnectionManager connections = stack(1);
        Headset far = Headset.install(A);
        far.setRssi(-65);
        far.advertise();
        assertFalse(discoverer.forcedAddresses.contains(A));

        waitUntil(() -> connections.rssiThreshold == -70);
        waitUntil(() -> connections.rssiThreshold == -80);
        // Sleeps longer than one interval to show the threshold has stopped moving.
        Thread.sleep(1200);
        assertEquals(-80, connections.rssiThreshold);
        Headset near = Headset.install(B);
        near.setRssi(-75);
        near.advertise();
        // -75 is at or above the lowered -80, so the new headset is now forced.
        assertTrue(discoverer.forcedAddresses.contains(B));
    }

    @Test
    public void lostHeadsetsLoseTheirDeviceUnlessItIsRetained() {
        // Both addresses are passed as paired, and the 10 s interval keeps the threshold still
        // during the test.
        DeviceConnectionManager connections = stack(10, A, B);
        Headset.install(A).advertise();
        Headset.install(B).advertise();
        // Idling handles the adverts, so the devices exist before device(B) looks them up; without
        // it device returns null.
        shadowOf(Looper.getMainLooper()).idle();
        device(B).setRetain(true);

        // Bluetooth turning off: the discoverer reports every headset lost.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        // The test expects only A in removed. B stays in the manager because it is retained, and
        // connections has no entry left for A.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(A), removed);
        assertArrayEquals(new Device[] {device(B)}, manager.getDevices());
        assertEquals(null, connections.getDevices(A));
    }

    /** The library as DiscoveryHelper joins it, with its own pairings and threshold interval. */
    private DeviceConnectionManager stack(int intervalSeconds, String... paired) {
        // Without each of these three conditions the discoverer's start reports an error rather
        // than scanning.
        shadowOf(adapter).setEnabled(true);
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        discoverer = new BleDiscoverer(app, adapter);
        discoverer.listener = manager;
        manager.discoverers.add(discoverer);
        // The paired addresses go in as a set. The manager gets the BondedDeviceTracker's own
        // single-thread scheduler, a handler on the main looper and the default shared
        // preferences.
        DeviceConnectionManager connections = new DeviceConnectionManager(app, new HashSet<>(Arrays.asList(paired)),
                -60, -75, intervalSeconds, new BondedDeviceTracker(Executors.newSingleThreadScheduledExecutor()),
                new Handler(Looper.getMainLooper()), PreferenceManager.getDefaultSharedPreferences(app));
        manager.addProvider(connections);
        manager.addListener(new DeviceManager.DeviceManagerListener() {
            public void onStarted() {}
            public void onStopped() {}
            public void onDeviceAdded(Device device) {}
            public void onDeviceUpdated(Device device) {}
            public void onDeviceRemoved(Device device) { removed.add(device.getSettings().getSetting("mac")); }
            public void onDiscovererStateChanged(DeviceManager m, Discoverer d) {}
        });
        // Starts the threshold relaxation; it is called before manager.start().
        connections.scheduleCleanup();
        manager.start();
        return connections;
    }

    /**
     * Scans the manager's devices by their mac setting and returns null when none matches.
     */
    private Device device(String address) {
        for (Device device : manager.getDevices()) {
            if (address.equals(device.getSettings().getSetting("mac"))) {
                return device;
            }
        }
        return null;
    }

    /**
     * Polls up to 150 times at 20 ms, about 3 s, then asserts, so a timeout fails the test instead
     * of hanging it.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aSecondScheduleCleanupReplacesTheRelaxationUnderWay() throws Exception {
        // The discovery screen schedules it again each time it is created.
        DeviceConnectionManager connections = stack(1);
        // If the first relaxation kept running beside the second, a further step could land within
        // the 500 ms; the test expects the threshold to stay at -70.
        connections.scheduleCleanup();
        waitUntil(() -> connections.rssiThreshold == -70);
        Thread.sleep(500);
        assertEquals(-70, connections.rssiThreshold);
    }

    @Test
    public void aLinkDisconnectedBeforeItOpensStaysClosedAndItsWaitersMayConnectAgain() {
        stack(10, A);
        Headset headset = Headset.install(A);
        headset.advertise();
        // The link is the gattClient of the device's Connectable feature.
        BleCommunicator link = ((GattDeviceBase) device(A).getFeature(Connectable.class)).gattClient;
        List<String> answers = new ArrayList<>();
        // The disconnect comes before the main looper runs, so the connect never opens; the test
        // expects the headset unconnected and the disconnect answered with no error.
        link.connect(null);
        link.disconnect(answer(answers, "disconnect"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(headset.isConnected());

        // Told its connect failed, a waiter connects again.
        link.connect(new ResponseHandler<AccountResponse>() {
            @Override
            public void onResponse(AccountResponse error) {
                answers.add("connect failed " + (error != null));
                link.connect(answer(answers, "again"));
            }
        });
        link.disconnect(null);
        assertEquals(1, link.connectionState);
        assertEquals(Arrays.asList("disconnect failed false", "connect failed true"), answers);
    }

    @Test
    public void onlyAReadRefusedForWantOfAuthenticationDropsTheLinkAsABondLost() {
        stack(10, A);
        Headset headset = Headset.install(A);
        headset.advertise();
        // Registering an adapter with null makes the device read. A refusal with
        // GATT_READ_NOT_PERMITTED leaves the link up, and only GATT_INSUFFICIENT_AUTHENTICATION
        // closes it.
        headset.failReads(BluetoothGatt.GATT_READ_NOT_PERMITTED);
        ((DeviceBase) device(A).getFeature(Identified.class)).registerAdapter(Identified.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(headset.isConnected());

        headset.failReads(BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION);
        ((DeviceBase) device(A).getFeature(Labeled.class)).registerAdapter(Labeled.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(headset.isConnected());
    }

    /**
     * Logs the name and whether the error was non-null, for example "disconnect failed false".
     */
    private static ResponseHandler<AccountResponse> answer(List<String> answers, String name) {
        return new ResponseHandler<AccountResponse>() {
            @Override
            public void onResponse(AccountResponse error) {
                answers.add(name + " failed " + (error != null));
            }
        };
    }
}

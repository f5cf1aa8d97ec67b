/*
 * Scans for BLE devices in repeating windows and keeps one DiscoveredDevice per address, reporting
 * found, updated, lost and state events through the Discoverer base. start registers for
 * adapter-state and location-mode broadcasts and opens the first window. Each window scans for 10
 * s, stops, and reopens 2.5 s later, while a 3 s prune pass drops devices unseen for over 15 s
 * unless they hold a GATT connection. A failure is held in errorCode, where -1 means none:
 * recording one cancels the timed tasks and reports ERROR. An adapter-state broadcast of 12, or
 * location returning, clears it and resumes scanning while still started.
 */
package com.tortenor.devicelibrary.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.tortenor.devicelibrary.gatt.callback.ConnectionStateListener;
import com.tortenor.devicelibrary.util.DeviceHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.common.core.error.AccountResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BleDiscoverer
extends Discoverer
implements ConnectionStateListener {
    final BluetoothManager bluetoothManager;
    /**
     * Addresses whose every scan result produces an update event, even when the advertisement
     * bytes are unchanged. addForcedAddress writes it under the set's own lock.
     */
    public final Set<String> forcedAddresses;
    final Handler handler;
    final long pruneIntervalMs;
    final long restartDelayMs;
    final Runnable startScanRunnable;
    private final Logger logger;
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Keyed by device address. onScanResult and removeDevice change it while holding the
     * discoverer's lock, and full passes over it iterate a copy.
     */
    private final Map<String, DiscoveredDevice> devicesByAddress;
    private final Runnable pruneRunnable;
    private final Runnable stopScanRunnable;
    private final BroadcastReceiver stateReceiver;
    private final Context context;
    private final DeviceHelper addressFilter;
    private final List<Class<? extends DiscoveryEvent>> supportedTypes;
    private final long deviceTimeoutMs;
    private final long scanDurationMs;
    /**
     * -1 means no error. Codes set here are 100 (no adapter or LE scanner), 200 (adapter disabled,
     * or adapter-state broadcast 13), 300 (coarse location permission not granted) and 400
     * (location mode off), plus any code passed to onScanFailed.
     */
    private int errorCode;
    private ScanCallback scanCallback;
    /**
     * True only while a scan window is open. startScan and stopScan use it to make repeat calls do
     * nothing.
     */
    private boolean scanActive;
    /**
     * True from a successful start until stop. Recovery paths restart scanning only while it is
     * set.
     */
    private boolean started;

    public BleDiscoverer(Context context, BluetoothAdapter adapter) {
        this(context, adapter, (byte) 0);
    }

    private BleDiscoverer(Context context, BluetoothAdapter adapter, byte marker) {
        this.logger = LoggerFactory.getLogger(this.getClass());
        this.bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth");
        this.addressFilter = new DeviceHelper();
        this.devicesByAddress = new HashMap<>();
        this.bluetoothAdapter = adapter;
        this.supportedTypes = new ArrayList<>();
        this.supportedTypes.add(DiscoveredDevice.class);
        this.errorCode = -1;
        this.forcedAddresses = new HashSet<>();
        // Timings in milliseconds. A window opens every 12.5 s (10000 scan plus 2500 pause). A
        // device last seen at t=0 is kept through t=15000 and dropped by the first prune pass
        // after that.
        this.deviceTimeoutMs = 15000L;
        this.scanDurationMs = 10000L;
        this.restartDelayMs = 2500L;
        this.pruneIntervalMs = 3000L;
        // Binds to the Looper of the constructing thread, so that thread must have one, and every
        // posted runnable runs on it.
        this.handler = new Handler();
        // Prunes, then reposts itself 3000 ms later. It keeps repeating until stopScan or
        // cancelTasks removes it.
        this.pruneRunnable = new Runnable() {
            @Override
            public final void run() {
                BleDiscoverer.this.pruneStaleDevices();
                BleDiscoverer.this.handler.postDelayed(this, BleDiscoverer.this.pruneIntervalMs);
            }
        };
        this.startScanRunnable = new Runnable() {
            @Override
            public final void run() {
                BleDiscoverer.this.startScan();
            }
        };
        // Closes the current window and schedules the next startScan, which forms the scan/pause
        // cycle.
        this.stopScanRunnable = new Runnable() {
            @Override
            public final void run() {
                BleDiscoverer.this.stopScan();
                BleDiscoverer.this.handler.postDelayed(BleDiscoverer.this.startScanRunnable, BleDiscoverer.this.restartDelayMs);
            }
        };
        this.stateReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, Intent intent) {
                String action = intent.getAction();
                // Broadcasts without an action are ignored.
                if (action == null) {
                    Object[] logArgs = new Object[]{intent.describeContents()};
                    return;
                }
                if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                    int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                    // A missing state extra reads as Integer.MIN_VALUE and lands in default, which
                    // does nothing.
                    switch (state) {
                        default: {
                            Object[] logArgs = new Object[]{BleDiscoverer.this, state};
                            return;
                        }
                        // Records error 200 and drops every known device, each with a lost event.
                        case 13: {
                            BleDiscoverer.this.setError(200);
                            // Iterates a copy because removeDevice removes from the map during the
                            // loop.
                            Iterator<Map.Entry<String, DiscoveredDevice>> iterator = new HashSet<>(BleDiscoverer.this.devicesByAddress.entrySet()).iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, DiscoveredDevice> entry = iterator.next();
                                BleDiscoverer.this.removeDevice(entry.getKey());
                            }
                            return;
                        }
                        // Acts only when some error is pending, of any code, not just 200. The
                        // error is cleared before startScan because startScan reports STARTED only
                        // when errorCode is -1; a stopped discoverer reports STOPPED instead.
                        case 12: {
                            if (BleDiscoverer.this.errorCode != -1) {
                                Object[] logArgs = new Object[]{BleDiscoverer.this.getClass().getSimpleName(), BleDiscoverer.this.errorCode};
                                BleDiscoverer.this.errorCode = -1;
                                if (BleDiscoverer.this.started) {
                                    BleDiscoverer.this.startScan();
                                    return;
                                }
                                BleDiscoverer.this.notifyStateChanged(DiscovererState.STOPPED);
                            }
                            return;
                        }
                        // States 10 and 11 leave the switch without any action.
                        case 10:
                        case 11:
                    }
                } else if (action.equals("android.location.MODE_CHANGED")) {
                    // Location turning off ends the window and records 400.
                    if (!BleDiscoverer.this.isLocationEnabled()) {
                        BleDiscoverer.this.stopScan();
                        BleDiscoverer.this.setError(400);
                        return;
                    }
                    // Location back on uses the same recovery as adapter state 12.
                    if (BleDiscoverer.this.errorCode != -1) {
                        Object[] logArgs = new Object[]{BleDiscoverer.this.getClass().getSimpleName(), BleDiscoverer.this.errorCode};
                        BleDiscoverer.this.errorCode = -1;
                        if (BleDiscoverer.this.started) {
                            BleDiscoverer.this.startScan();
                            return;
                        }
                        BleDiscoverer.this.notifyStateChanged(DiscovererState.STOPPED);
                    }
                }
            }
        };
        // The receiver is registered on, and settings are read through, the application context
        // rather than the one passed in.
        this.context = context.getApplicationContext();
        this.scanCallback = new ScanCallback() {
            @Override
            public final void onScanFailed(final int errorCode) {
                final BluetoothAdapter bluetoothAdapter = BleDiscoverer.this.bluetoothManager.getAdapter();
                // Code 1 returns without touching state or scheduling anything.
                if (errorCode == 1) {
                    Object[] logArgs = new Object[]{errorCode};
                    return;
                }
                // Sampled before cancelDiscovery below, so it reflects discovery as it was at
                // failure time.
                boolean discovering = bluetoothAdapter != null && bluetoothAdapter.isDiscovering();
                // Code 2 ends the window, cancels classic discovery, and schedules a retry 15 s
                // later. It then falls through to the checks below. The retry runnable is
                // anonymous, so cancelTasks does not remove it.
                if (errorCode == 2) {
                    Object[] logArgs = new Object[]{errorCode, discovering};
                    BleDiscoverer.this.stopScan();
                    bluetoothAdapter.cancelDiscovery();
                    BleDiscoverer.this.handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            // A discoverer stopped meanwhile restarts nothing.
                            if (!BleDiscoverer.this.started) {
                                return;
                            }
                            // The failure retried here is cleared, so the restarted scan reports
                            // STARTED.
                            if (BleDiscoverer.this.errorCode == 2) {
                                BleDiscoverer.this.errorCode = -1;
                            }
                            // startScan can proceed here because stopScan (or setError) has
                            // already cleared scanActive.
                            bluetoothAdapter.startDiscovery();
                            BleDiscoverer.this.startScan();
                        }
                    }, 15000L);
                }
                // For any code other than 1, a failure while classic discovery was running is not
                // recorded as an error.
                if (discovering) {
                    Object[] logArgs = new Object[]{errorCode};
                    return;
                }
                // Otherwise the code becomes the error: tasks are cancelled and ERROR is reported,
                // unless the same code is already set.
                BleDiscoverer.this.setError(errorCode);
            }

            @Override
            public final void onScanResult(int callbackType, ScanResult scanResult) {
                long now = System.currentTimeMillis();
                // Built before taking the lock and only kept if the address is new.
                DiscoveredDevice discoveredDevice = new DiscoveredDevice(scanResult, BleDiscoverer.this, now);
                synchronized (BleDiscoverer.this) {
                    String address = discoveredDevice.device.getAddress();
                    // Addresses DeviceHelper rejects never enter the map or produce events.
                    if (!DeviceHelper.isSupportedAddress(address)) {
                        Object[] logArgs = new Object[]{discoveredDevice.device.getName(), discoveredDevice.device.getAddress(), Arrays.toString(discoveredDevice.getRecordBytes())};
                        return;
                    }
                    if (BleDiscoverer.this.devicesByAddress.containsKey(address)) {
                        DiscoveredDevice knownDevice = BleDiscoverer.this.devicesByAddress.get(address);
                        if (knownDevice == null) {
                            Object[] logArgs = new Object[]{address};
                            return;
                        }
                        // Refreshed on every result, changed or not, which is what keeps an
                        // advertising device from being pruned.
                        knownDevice.lastSeen = System.currentTimeMillis();
                        byte[] recordBytes = discoveredDevice.getRecordBytes();
                        // Arrays.equals compares contents. For example, a repeat advertisement
                        // with identical bytes but RSSI moving from -60 to -70 only refreshes
                        // lastSeen: no event is emitted and rssi keeps -60.
                        if (BleDiscoverer.this.forcedAddresses.contains(address) || !Arrays.equals(knownDevice.scanRecord.getBytes(), recordBytes)) {
                            // Updates the stored object in place, so listeners holding it see the
                            // new record and RSSI. Its scanResult field is not replaced.
                            knownDevice.scanRecord = discoveredDevice.scanRecord;
                            knownDevice.rssi = discoveredDevice.rssi;
                            BleDiscoverer.this.notifyDeviceUpdated(knownDevice);
                        }
                    } else {
                        // A new address stores this object and reports it as found.
                        BleDiscoverer.this.devicesByAddress.put(address, discoveredDevice);
                        BleDiscoverer.this.notifyDeviceFound(discoveredDevice);
                    }
                    return;
                }
            }
        };
    }

    /**
     * Does nothing when the code is unchanged, so ERROR is reported once per distinct code.
     * Storing -1 clears without any notification. Any other code closes the window flag, removes
     * the timed tasks and reports ERROR.
     */
    private void setError(int code) {
        if (this.errorCode != code) {
            Object[] logArgs = new Object[]{this.getClass().getSimpleName(), this.errorCode, code};
            this.errorCode = code;
            if (this.errorCode != -1) {
                this.scanActive = false;
                this.cancelTasks();
                this.notifyStateChanged(DiscovererState.ERROR);
            }
        }
    }

    /**
     * Takes the lock, so the lookup, removal and lost event happen together. An unknown address
     * does nothing.
     */
    private void removeDevice(String address) {
        synchronized (this) {
            DiscoveredDevice discoveredDevice = this.devicesByAddress.get(address);
            if (discoveredDevice == null) {
                Object[] logArgs = new Object[]{address};
                return;
            }
            this.devicesByAddress.remove(address);
            this.notifyDeviceLost(discoveredDevice);
            return;
        }
    }

    private void pruneStaleDevices() {
        // Fetched once per pass and shared by every entry checked.
        List<BluetoothDevice> connectedDevices = this.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        // Iterates a copy, because removeDevice changes the map during the loop.
        for (Map.Entry entry : new HashSet<>(this.devicesByAddress.entrySet())) {
            DiscoveredDevice discoveredDevice = (DiscoveredDevice) entry.getValue();
            // Staleness is strictly greater than 15000 ms. With lastSeen 1000, a pass at 16000
            // keeps the device and one at 16001 removes it.
            if (!(System.currentTimeMillis() - discoveredDevice.lastSeen > this.deviceTimeoutMs)) {
                continue;
            }
            // stale devices that are still connected are kept
            boolean isConnected = false;
            if (discoveredDevice == null) {
                Object[] logArgs = new Object[]{this.getClass().getSimpleName()};
            } else if (discoveredDevice.device != null) {
                // A device still in GATT's connected list is kept however long it has been silent.
                isConnected = connectedDevices.contains(discoveredDevice.device);
            }
            if (isConnected) {
                Object[] logArgs = new Object[]{discoveredDevice, connectedDevices.size()};
                continue;
            }
            Object[] logArgs = new Object[]{discoveredDevice};
            this.removeDevice((String) entry.getKey());
        }
    }

    /**
     * Ends the scan/pause cycle by removing pending prune, start and stop runnables. The 15 s
     * retry from onScanFailed is not among them.
     */
    private void cancelTasks() {
        this.handler.removeCallbacks(this.pruneRunnable);
        this.handler.removeCallbacks(this.startScanRunnable);
        this.handler.removeCallbacks(this.stopScanRunnable);
    }

    /**
     * Checks run in order: an already open window returns, then no adapter gives 100, disabled
     * adapter 200, and location off 400.
     */
    private void startScan() {
        if (this.scanActive) {
            return;
        }
        if (this.bluetoothAdapter == null) {
            this.setError(100);
            return;
        }
        if (!this.bluetoothAdapter.isEnabled()) {
            this.setError(200);
            return;
        }
        if (!this.isLocationEnabled()) {
            this.setError(400);
            return;
        }
        // Set before the scanner is fetched. If the scanner is null, setError(100) resets it.
        this.scanActive = true;
        BluetoothLeScanner bluetoothLeScanner = this.bluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner == null) {
            Object[] logArgs = new Object[]{this.bluetoothAdapter.isEnabled(), this.started};
            this.setError(100);
            return;
        }
        // Report delay 0 delivers each result as it arrives rather than in batches, and the null
        // filter list scans for every device.
        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(2).setReportDelay(0L).build();
        try {
            bluetoothLeScanner.startScan(null, scanSettings, this.scanCallback);
        }
        catch (NullPointerException nullPointerException) {
            // ignored
        }
        // Schedules the window's end 10 s out and starts the prune loop at once.
        this.handler.postDelayed(this.stopScanRunnable, this.scanDurationMs);
        this.handler.post(this.pruneRunnable);
        // STARTED is reported only if not already STARTED and no error is pending, so later
        // windows in the cycle report nothing.
        if (this.getState() != DiscovererState.STARTED && this.errorCode == -1) {
            this.notifyStateChanged(DiscovererState.STARTED);
        }
    }

    @Override
    public final List<Class<? extends DiscoveryEvent>> getSupportedTypes() {
        return this.supportedTypes;
    }

    /**
     * A connected state does nothing beyond the early return.
     */
    @Override
    public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        String address = bluetoothGatt.getDevice().getAddress();
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Object[] logArgs = new Object[]{this.getClass().getSimpleName(), address};
            return;
        }
        // A disconnect with status 0 resets lastSeen, so a device that stopped advertising while
        // connected still gets a full 15 s before pruning.
        if (newState == BluetoothProfile.STATE_DISCONNECTED && status == 0) {
            DiscoveredDevice discoveredDevice = this.devicesByAddress.get(address);
            if (discoveredDevice == null) {
                Object[] logArgs = new Object[]{this.getClass().getSimpleName(), address};
                return;
            }
            Object[] logArgs = new Object[]{this.getClass().getSimpleName(), address};
            discoveredDevice.lastSeen = System.currentTimeMillis();
        }
    }

    /**
     * Removes the device by address and reports it lost. If it keeps advertising, the next scan
     * result adds it back as found.
     */
    public final void forgetDevice(DiscoveredDevice discoveredDevice) {
        String address = discoveredDevice.device.getAddress();
        Object[] logArgs = new Object[]{discoveredDevice};
        this.removeDevice(address);
    }

    public final void addForcedAddress(String address) {
        Set<String> set = this.forcedAddresses;
        synchronized (set) {
            this.forcedAddresses.add(address);
            return;
        }
    }

    /**
     * Does nothing unless a window is open. Only the prune loop is removed here; the pending start
     * and stop runnables are left to the caller (stopScanRunnable schedules the next start, and
     * stop calls cancelTasks).
     */
    final void stopScan() {
        if (!this.scanActive) {
            return;
        }
        this.scanActive = false;
        this.handler.removeCallbacks(this.pruneRunnable);
        BluetoothLeScanner bluetoothLeScanner = this.bluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(this.scanCallback);
            return;
        }
        Object[] logArgs = new Object[]{this.getClass().getSimpleName(), this.bluetoothAdapter.isEnabled(), this.started};
    }

    /**
     * Permission result 0 counts as granted. Only a pending 300 error is cleared, so calling start
     * again after the user grants the permission proceeds normally. A repeat start while already
     * started does nothing more.
     */
    @Override
    public final void start() {
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            if (this.errorCode == 300) {
                this.errorCode = -1;
            }
            if (this.started) {
                return;
            }
            this.started = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.location.MODE_CHANGED");
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            this.context.registerReceiver(this.stateReceiver, intentFilter);
            this.startScan();
            // Runs one prune pass immediately only when startScan left no error, since an error
            // has already cancelled the prune loop.
            if (this.errorCode == -1) {
                this.pruneStaleDevices();
            }
            return;
        }
        // Without the permission, started stays false and error 300 is reported.
        this.setError(300);
    }

    /**
     * Does nothing unless started. The flag is cleared first, so a later adapter or location
     * broadcast reports STOPPED instead of restarting scanning.
     */
    @Override
    public final void stop() {
        if (!this.started) {
            return;
        }
        this.started = false;
        this.stopScan();
        this.cancelTasks();
        this.notifyStateChanged(DiscovererState.STOPPED);
    }

    /**
     * Returns null when no error is pending. Otherwise it wraps the name "BLEDiscoverer" with the
     * current code.
     */
    @Override
    public final AccountResponse getError() {
        if (this.errorCode == -1) {
            return null;
        }
        return new AccountResponse("BLEDiscoverer", this.errorCode);
    }

    /**
     * Any non-zero location_mode counts as enabled. A missing setting counts as disabled.
     */
    final boolean isLocationEnabled() {
        int locationMode;
        try {
            locationMode = Settings.Secure.getInt(this.context.getContentResolver(), "location_mode");
        }
        catch (Settings.SettingNotFoundException settingNotFoundException) {
            Object[] logArgs = new Object[]{settingNotFoundException};
            return false;
        }
        return locationMode != 0;
    }
}

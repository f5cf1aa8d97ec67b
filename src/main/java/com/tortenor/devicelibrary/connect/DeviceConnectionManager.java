/*
 * Turns BLE discovery events into GATT links and per-address feature sets. Both onDeviceFound and
 * onDeviceUpdated screen each sighting, then hand status frames to processScanResult. A paired or
 * bonded device gets its features at once through connectDevice. Any other device must be seen at
 * or above rssiThreshold and then seen again more than three seconds later before connectNewDevice
 * opens a link. A new link sits in pendingDevices until PairingCallback moves it to
 * connectedDevices, and leaves on disconnect or when a vendorUuid6 notification promotes it to a
 * paired device. scheduleCleanup lowers rssiThreshold every scan interval, and a strong candidate
 * stops that lowering.
 */
package com.tortenor.devicelibrary.connect;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceSettings;
import com.tortenor.devicelibrary.bonded.BondedDeviceTracker;
import com.tortenor.devicelibrary.bonded.BondedDevicesRefresh;
import com.tortenor.devicelibrary.features.AncFeature;
import com.tortenor.devicelibrary.features.BatteryFeature;
import com.tortenor.devicelibrary.features.DeviceInfoFeature;
import com.tortenor.devicelibrary.features.DeviceRenameFeature;
import com.tortenor.devicelibrary.features.ResetFeature;
import com.tortenor.devicelibrary.features.ScanRecordFeature;
import com.tortenor.devicelibrary.features.SensorSettings;
import com.tortenor.devicelibrary.features.StringFeature;
import com.tortenor.devicelibrary.firmware2.BluetoothFirmwareUploader;
import com.tortenor.devicelibrary.gatt.uuids.FrameParser;
import com.tortenor.devicelibrary.gatt.uuids.GattUuids;
import com.tortenor.devicelibrary.device.ContextDeviceProvider;
import com.tortenor.devicelibrary.device.DeviceBase;
import com.tortenor.devicelibrary.device.GattDeviceBase;
import com.tortenor.devicelibrary.device.StandardGattDevice;
import com.tortenor.devicelibrary.discovery.BleDiscoverer;
import com.tortenor.devicelibrary.discovery.DiscoveredDevice;
import com.tortenor.devicelibrary.discovery.DiscoveryEvent;
import com.tortenor.devicelibrary.gatt.BleCommunicator;
import com.tortenor.devicelibrary.gatt.GattEventDispatcher;
import com.tortenor.devicelibrary.gatt.callback.CharacteristicChangedListener;
import com.tortenor.devicelibrary.gatt.callback.ConnectionStateListener;
import com.tortenor.devicelibrary.util.ConnectionListener;
import com.tortenor.devicelibrary.util.DeviceHelper;
import com.tortenor.devicelibrary.util.StatusListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DeviceConnectionManager extends ContextDeviceProvider
        implements CharacteristicChangedListener,
                   ConnectionStateListener,
                   Controllable,
                   CleanupScheduler {

    /**
     * Optional, and each use is null-checked; it hears onConnectionStopped when the last connected
     * entry disconnects, and PairingResultCallback sends it the start notifications.
     */
    public ConnectionListener connectionListener;
    /**
     * Optional, and each use is null-checked; it hears when a link attempt starts, when an address
     * disconnects, and onSyncComplete when the connected list empties.
     */
    public StatusListener deviceListener;
    /**
     * While null, applyRecordResponse does nothing, so no listener built from the scan record is
     * installed on any dispatcher.
     */
    public ScanRecordParser recordParser;
    protected final Handler handler;
    /**
     * An unpaired device needs an RSSI of at least this value to be timed. Each relaxation tick
     * lowers it by 10, and nothing in this class raises it again.
     */
    protected int rssiThreshold;
    final int rssiMinimum;
    /**
     * Holds links whose GATT connect succeeded. Entries leave on disconnect, on promotion after a
     * vendorUuid6 notification, or through clearAllDevices, and any entry makes isInProgress true.
     */
    protected final List<PendingDevice> connectedDevices;
    /* package */ final List<PendingDevice> pendingDevices;
    /* package */ ScheduledFuture relaxationTask;
    /**
     * Runs relaxationTask: one thread, however often scheduleCleanup is called.
     */
    private final ScheduledExecutorService cleanupExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Records when each strong, unpaired candidate was first seen. The entry is removed when the
     * candidate connects, drops below the threshold or is lost.
     */
    private final Map<DiscoveredDevice, Date> firstSeen;
    private final FrameParser parser;
    /**
     * Used both as the initial delay and as the period of the relaxation task.
     */
    private final int scanIntervalSeconds;
    private final BondedDeviceTracker bondedTracker;
    /**
     * Starts as a copy of the constructor's set and grows through addPairedDevice. Addresses here
     * skip the RSSI wait and pass the filter.
     */
    private final Set<String> pairedAddresses;
    private final SharedPreferences preferences;
    /**
     * When true, onDeviceFound drops addresses outside pairedAddresses and lets already-known
     * addresses through instead of rejecting them.
     */
    private boolean filterEnabled;

    /**
     * Fills in new, empty collections. The paired set is copied, so later changes to the caller's
     * set are not seen.
     */
    @TargetApi(26)
    public DeviceConnectionManager(Context context, Set<String> pairedAddresses, int rssiThreshold,
            int rssiMinimum, int scanIntervalSeconds, BondedDeviceTracker bondedDeviceTracker,
            Handler handler, SharedPreferences sharedPreferences) {

        this(context, new HashSet<String>(pairedAddresses), rssiThreshold, rssiMinimum, scanIntervalSeconds,
                bondedDeviceTracker, handler, sharedPreferences, new FrameParser(),
                new HashMap<DiscoveredDevice, Date>(),
                new ArrayList<PendingDevice>(), new ArrayList<PendingDevice>());
    }

    /**
     * Only stores collaborators and starts nothing. The bonded refresh starts in start(), and
     * relaxationTask stays null until scheduleCleanup first runs.
     */
    @TargetApi(26)
    private DeviceConnectionManager(Context context, Set<String> pairedAddresses, int rssiThreshold,
            int rssiMinimum, int scanIntervalSeconds, BondedDeviceTracker bondedTracker,
            Handler handler, SharedPreferences sharedPreferences, FrameParser parser,
            Map<DiscoveredDevice, Date> firstSeen,
            List<PendingDevice> pendingDevices, List<PendingDevice> connectedDevices) {

        super(context);
        this.handler = handler;
        this.parser = parser;
        this.firstSeen = firstSeen;
        this.connectedDevices = connectedDevices;
        this.pendingDevices = pendingDevices;
        this.bondedTracker = bondedTracker;
        this.preferences = sharedPreferences;
        this.pairedAddresses = new HashSet<>(pairedAddresses);
        this.rssiThreshold = rssiThreshold;
        this.rssiMinimum = rssiMinimum;
        this.scanIntervalSeconds = scanIntervalSeconds;
    }

    /**
     * Handles a status-frame sighting that passed onDeviceFound's checks, and always returns true,
     * so onDeviceFound reports the sighting as handled.
     */
    private Boolean processScanResult(DiscoveredDevice result,
            GattEventDispatcher connection, GattConnectTask connectTask) {
        String name = result.device.getName();
        String mac = result.device.getAddress();
        int rssi = result.rssi;
        // A paired or bonded device takes priority over everything else: relaxation stops, every
        // pending and connected link is dropped, and features are built from the fresh dispatcher
        // and task without starting a new connect here.
        if (pairedAddresses.contains(result.device.getAddress()) ||
                bondedTracker.isBonded(result.device.getAddress())) {
            addPairedDevice(mac);
            cancelRelaxation();
            Object[] logParams = {name, mac};
            clearAllDevices();
            connectDevice(result, connection, connectTask);
        } else if (isStrongEnough(result)) {
            // A strong candidate stops the threshold from dropping further until scheduleCleanup
            // is called again.
            cancelRelaxation();
            if (!firstSeen.containsKey(result)) {
                // Registers the address with the discoverer that reported it; onDeviceLost takes
                // it out again.
                result.discoverer.addForcedAddress(mac);
                Object[] logParams1 = {name, mac};
                firstSeen.put(result, new Date());
            } else {
                long date1 = firstSeen.get(result).getTime();
                long date2 = new Date().getTime();
                long delta = date2 - date1;

                // Example with rssiThreshold -70: a device at -65 is stamped at t=0, a sighting at
                // t=2s is ignored, and one at t=3.5s calls connectNewDevice and clears the stamp.
                if (delta <= 3000) {
                    Object[] logParams1 = {name, mac};
                } else {
                    // Connect to device
                    Object[] logParams1 = {name, mac, rssi, rssiThreshold};
                    connectNewDevice(result);
                    firstSeen.remove(result);
                }
            }
        } else {
            Object[] logParams = {name, mac, rssi, rssiThreshold};
            // A weak sighting throws away any earlier stamp, so the three seconds start over once
            // the signal is strong again.
            firstSeen.remove(result);
        }

        return true;
    }

    /**
     * Installs a listener only when the dispatcher has none, so a second call on the same
     * dispatcher keeps the first listener.
     */
    private void applyRecordResponse(BleCommunicator communicator, GattEventDispatcher connection,
            ScanRecord scanRecord) {
        if (recordParser == null) {
            return;
        }
        if (!connection.hasConnectionListener()) {
            connection.setConnectionListener(recordParser.parse(communicator, scanRecord));
        }
    }

    private boolean isStrongEnough(DiscoveredDevice result) {
        // The test is inclusive, so an RSSI equal to the threshold counts as strong.
        return result.rssi >= rssiThreshold;
    }

    /**
     * The checks run in order, and any failure returns false. doPairing is true from
     * onDeviceFound and false from onDeviceUpdated. Only status frames lead to a connection;
     * event frames are only logged.
     */
    private boolean onDeviceFound(DiscoveryEvent event, boolean doPairing) {
        DiscoveredDevice result = (DiscoveredDevice) event;
        String address = result.device.getAddress();
        // With the filter on, only listed addresses go further, so a device that is bonded but not
        // listed is dropped here.
        if (filterEnabled && !isPaired(address)) {
            return false;
        }
        byte[] data = result.getManufacturerData();
        // Without manufacturer data, the sighting cannot be classified as an event or status
        // frame.
        if (data == null) {
            Object[] logParams = {result.device.getAddress()};
            return false;
        }

        boolean isSupportedAddress = DeviceHelper.isSupportedAddress(address);
        if (!isSupportedAddress) {
            return false;
        }

        String advertisingName = result.device.getName();

        // A known address is rejected here only while the filter is off; with the filter on it can
        // reach the re-announce branch below.
        if (devicesByAddress.containsKey(address) && !filterEnabled) {
            Object[] logParams1 = {advertisingName, address};
            return false;
        }

        // The loops walk copies, so a change to a list during the loop cannot break the iteration.
        for (PendingDevice device : new ArrayList<>(pendingDevices)) {
            if (device.equals(result)) {
                Object[] logParams = {advertisingName, result.device.getAddress()};
                return false;
            }
        }

        for (PendingDevice device : new ArrayList<>(connectedDevices)) {
            if (device.equals(result)) {
                Object[] logParams = {advertisingName, result.device.getAddress()};
                return false;
            }
        }

        boolean isEventFrame = FrameParser.isEventFrame(data);
        boolean isStatusFrame = FrameParser.isStatusFrame(data);
        if (!isEventFrame && !isStatusFrame) {
            Object[] logParams = {advertisingName, address};
            return false;
        }

        GattEventDispatcher connection;
        GattConnectTask connectTask;
        Object[] logParams = {advertisingName, address, isEventFrame, isStatusFrame};
        // With the filter on, a known address that is found again is re-announced and no link is
        // made. On an update it falls through to the status-frame branch like any other sighting.
        if (devicesByAddress.containsKey(address) && filterEnabled && doPairing) {
            notifyDevicesAdded(devicesByAddress.get(address));
        } else if (isStatusFrame) {
            // A fresh dispatcher and task are built for every status frame, even when
            // processScanResult only stamps or ignores the sighting.
            connection = new GattEventDispatcher(this, address);
            connectTask = new GattConnectTask(context, result.device, connection, result, handler);
            return processScanResult(result, connection, connectTask);
        } else {
            Object[] logParams1 = {advertisingName, address, isSupportedAddress};
        }

        return false;
    }

    private boolean isPaired(String address) {
        return pairedAddresses.contains(address);
    }

    /**
     * If an equal entry is already pending or connected, the new dispatcher and task are simply
     * discarded. Otherwise listeners are attached before connect, and PairingCallback later moves
     * the entry to connectedDevices or reports the failure.
     */
    private void connectNewDevice(DiscoveryEvent result) {
        Object[] logParams = {result};
        DiscoveredDevice scanResult = (DiscoveredDevice) result;
        GattEventDispatcher connection = new GattEventDispatcher(this, scanResult.device.getAddress());
        GattConnectTask connectTask = new GattConnectTask(context, scanResult.device, connection,
                scanResult, handler);
        PendingDevice pendingDevice = new PendingDevice(scanResult, connection, connectTask);
        if (pendingDevices.contains(pendingDevice)) {
            Object[] logParams1 = {result};
            return;
        }
        if (connectedDevices.contains(pendingDevice)) {
            Object[] logParams2 = {result};
            return;
        }
        connection.addCharacteristicChangedListener(this);
        connection.addConnectionStateListener(this);
        connection.addConnectionStateListener(scanResult.discoverer);
        applyRecordResponse(connectTask, connection, pendingDevice.scanRecord);
        pendingDevices.add(pendingDevice);
        // deviceListener hears onDeviceConnected as soon as the attempt starts, before the link is
        // actually up.
        notifyDeviceConnected(scanResult.device.getAddress());
        connectTask.connect(new PairingCallback(this, pendingDevice, result, connectTask));
    }

    private void notifyDeviceConnected(String address) {
        if (deviceListener != null) {
            deviceListener.onDeviceConnected(address);
        }
    }

    /**
     * relaxationTask must already be set by scheduleCleanup before this runs.
     */
    private void cancelRelaxation() {
        if (!relaxationTask.isCancelled()) {
            relaxationTask.cancel(true);
        }
    }

    /**
     * Disconnects connected links first and then pending ones, and empties both lists. Walking
     * copies keeps the loops intact if a list changes while a disconnect runs.
     */
    private void clearAllDevices() {
        Object[] logParams = {connectedDevices.size()};
        for (PendingDevice device : new ArrayList<>(connectedDevices)) {
            device.communicator.disconnect(null);
        }
        connectedDevices.clear();
        Object[] logParams1 = {pendingDevices.size()};
        for (PendingDevice entry : new ArrayList<>(pendingDevices)) {
            entry.communicator.disconnect(null);
        }
        pendingDevices.clear();
    }

    /**
     * Only disconnects are handled, and only the first matching entry is removed. When the last
     * entry goes, connectionListener gets onConnectionStopped and deviceListener gets onSyncComplete
     * instead of onDeviceDisconnected.
     */
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Iterator<PendingDevice> iterator = connectedDevices.iterator();
            while (iterator.hasNext()) {
                // The match is by BluetoothDevice, not by dispatcher.
                if (iterator.next().device.equals(gatt.getDevice())) {
                    iterator.remove();
                    break;
                }
            }
            // Example with two connected entries: the first disconnect leaves one, so
            // onDeviceDisconnected is sent; the second empties the list, so onConnectionStopped
            // and onSyncComplete are sent instead. A disconnect for an address not in an
            // already-empty list also sends both.
            if (connectedDevices.isEmpty() && connectionListener != null) {
                connectionListener.onConnectionStopped();
            }
            String deviceAddress = gatt.getDevice().getAddress();
            if (connectedDevices.isEmpty()) {
                if (deviceListener != null) {
                    deviceListener.onSyncComplete();
                }
            } else {
                notifyDeviceDisconnected(deviceAddress);
            }
        }
    }

    /**
     * Reacts to the two vendor characteristics whose notifications PairingCallback enables;
     * notifications from any other characteristic are ignored.
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt,
                                        final BluetoothGattCharacteristic characteristic) {
        final BluetoothDevice device = gatt.getDevice();
        if (characteristic.getUuid().equals(GattUuids.vendorUuid6)) {
            // The work is posted to handler, so list changes and connectDevice run on the
            // handler's thread rather than on the thread that delivered the notification.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Object[] logParams = {device.getName(), device.getAddress()};
                    for (PendingDevice entry : new ArrayList<>(connectedDevices)) {
                        if (device.equals(entry.device)) {
                            // The entry is removed before clearAllDevices runs, so that call drops
                            // every other link and leaves this one open. The device then gets its
                            // features, is saved as paired, and has both notifications turned off.
                            connectedDevices.remove(entry);
                            connectDevice(entry, entry.connection, entry.communicator);
                            addPairedDevice(entry.device.getAddress());
                            BleCommunicator communicator = entry.communicator;
                            communicator.setNotification(GattUuids.vendorUuid5, false, null);
                            communicator.setNotification(GattUuids.vendorUuid6, false, null);
                        }
                    }
                    clearAllDevices();
                }
            });
        } else if (characteristic.getUuid().equals(GattUuids.vendorUuid5)) {
            // Reads the first byte as unsigned. On 0, the value 5 is written back to the first
            // matching connected entry; other values are ignored.
            int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            if (value == 0) {
                for (PendingDevice entry : new ArrayList<>(connectedDevices)) {
                    if (device.equals(entry.device)) {
                        entry.communicator.writeInt(GattUuids.vendorUuid5, 5, null);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Does nothing if the address already has features. All ten features share one communicator
     * and one settings map keyed "mac". sensorSettings stays first because onDeviceLost reads
     * getDevice from element 0 to decide retention.
     */
    protected final void connectDevice(DiscoveredDevice result, GattEventDispatcher connection,
            BleCommunicator communicator) {
        Object[] logParams = {result.device.getName()};
        String address = result.device.getAddress();
        if (devicesByAddress.containsKey(address)) {
            return;
        }

        // Makes the discoverer hear this dispatcher's state changes.
        connection.addConnectionStateListener(result.discoverer);
        DeviceSettings settings = DeviceHelper
                .createSingleDeviceMap("mac",
                        address);

        ScanRecord scanRecord = result.scanRecord;
        SensorSettings sensorSettings = new SensorSettings(settings, communicator);
        DeviceInfoFeature deviceInfoFeature = new DeviceInfoFeature(settings, communicator,
                scanRecord);
        ScanRecordFeature scanRecordFeature = new ScanRecordFeature(settings, scanRecord);
        StringFeature stringFeature = new StringFeature(settings, communicator, address);
        AncFeature ancFeature = new AncFeature(settings, communicator, handler);
        BatteryFeature batteryFeature = new BatteryFeature(settings, communicator);
        StandardGattDevice standardGattDevice = new StandardGattDevice(settings, communicator);
        DeviceRenameFeature deviceRenameFeature = new DeviceRenameFeature(settings, communicator);
        ResetFeature resetFeature = new ResetFeature(settings, communicator);
        BluetoothFirmwareUploader firmwareUploader = new BluetoothFirmwareUploader(settings,
                communicator);
        GattDeviceBase[] features = {
                sensorSettings,
                deviceInfoFeature,
                scanRecordFeature,
                stringFeature,
                ancFeature,
                batteryFeature,
                standardGattDevice,
                deviceRenameFeature,
                resetFeature,
                firmwareUploader
        };

        // Runs before the features are published, and does nothing if connectNewDevice already
        // installed a listener on this dispatcher.
        applyRecordResponse(communicator, connection, scanRecord);
        // Once the address is in devicesByAddress, later sightings of it are rejected, or
        // re-announced while the filter is on.
        devicesByAddress.put(address, features);
        notifyDevicesAdded(features);
    }

    /**
     * Takes effect on the next sighting; links that are already open are not touched.
     */
    public final void setFilterEnabled(boolean enabled) {
        Object[] logParams = {enabled};
        filterEnabled = enabled;
    }

    @Override
    public final boolean onDeviceFound(DiscoveryEvent result) {
        return onDeviceFound(result, true);
    }

    /**
     * Ends timing for a lost candidate. Features are removed and listeners told only if the first
     * feature's Device is missing or not retained. onDeviceDisconnected is sent in every case,
     * even for an address that never had a link.
     */
    @Override
    public final void onDeviceLost(DiscoveryEvent result) {
        DiscoveredDevice scanResult = (DiscoveredDevice) result;
        String address = scanResult.device.getAddress();
        if (firstSeen.containsKey(result)) {
            firstSeen.remove(result);
            // Undoes the addForcedAddress made when timing for this address began.
            BleDiscoverer discoverer = scanResult.discoverer;
            synchronized (discoverer.forcedAddresses) {
                discoverer.forcedAddresses.remove(address);
            }
            // Only the last candidate leaving restarts relaxation, and the threshold continues
            // down from its current value.
            if (firstSeen.isEmpty()) {
                scheduleCleanup();
            }
        }
        DeviceBase[] existingDevices = devicesByAddress.get(address);
        if (existingDevices != null && existingDevices.length > 0) {
            Device device = existingDevices[0].getDevice();
            boolean isRetained = device != null && device.isRetained();
            if (!isRetained) {
                DeviceBase[] features = devicesByAddress.get(address);
                if (features != null && features.length > 0) {
                    devicesByAddress.remove(address);
                    for (DeviceBase feature : features) {
                        notifyDeviceRemoved(feature);
                    }
                }
            }
        }
        notifyDeviceDisconnected(scanResult.device.getAddress());
    }

    /**
     * Copies the stored set before adding to it, because the set returned by getStringSet must not
     * be modified. apply() writes in the background, while pairedAddresses updates at once.
     */
    protected final void addPairedDevice(String address) {
        Set<String> devices = new HashSet<String>(preferences.getStringSet(
                "com.tortenor.headphones.PAIRED_DEVICES_PREFERENCE", new HashSet<String>()));
        devices.add(address);
        preferences.edit().putStringSet("com.tortenor.headphones.PAIRED_DEVICES_PREFERENCE",
                devices).apply();
        pairedAddresses.add(address);
    }

    @Override
    public final boolean isInProgress() {
        return !connectedDevices.isEmpty();
    }

    @Override
    public final void pause() {
        // Forgets all sightings and drops every link; devicesByAddress is left unchanged.
        firstSeen.clear();
        clearAllDevices();
    }

    /**
     * Refreshes bonded devices immediately and then every 2.5 seconds on the tracker's executor;
     * cancel() stops that task through refreshTask.
     */
    @Override
    public final void start() {
        BondedDeviceTracker tracker = bondedTracker;
        tracker.refreshTask = tracker.executor.scheduleAtFixedRate(new BondedDevicesRefresh(tracker), 0L,
                2500L, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the same screening as onDeviceFound, but drops its boolean result, and a known address
     * is never re-announced.
     */
    @Override
    public final void onDeviceUpdated(DiscoveryEvent result) {
        onDeviceFound(result, false);
    }

    final void notifyDeviceDisconnected(String address) {
        if (deviceListener != null) {
            deviceListener.onDeviceDisconnected(address);
        }
    }

    /**
     * Stops only the bonded refresh; open links and the relaxation task keep running.
     */
    @Override
    public final void cancel() {
        BondedDeviceTracker tracker = bondedTracker;
        if (tracker.executor != null) {
            // refreshTask must have been set by start.
            tracker.refreshTask.cancel(true);
        }
    }

    @Override
    public final void scheduleCleanup() {
        // Relaxes the RSSI threshold step by step until the minimum is reached
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Example with threshold -60, minimum -80 and a 5 s interval: the threshold is -70
                // at 5 s and -80 at 10 s, and the tick at 15 s cancels the task. Starting from
                // -65, the steps are -75 and then -85, which ends below the minimum.
                if (rssiThreshold > rssiMinimum) {
                    rssiThreshold -= 10;
                    Object[] logParams = {rssiThreshold};
                } else {
                    relaxationTask.cancel(true);
                }
            }
        };
        // The first tick comes after scanIntervalSeconds. Each call cancels and replaces
        // relaxationTask.
        if (relaxationTask != null) {
            relaxationTask.cancel(true);
        }
        relaxationTask = cleanupExecutor.scheduleAtFixedRate(runnable,
                scanIntervalSeconds, scanIntervalSeconds, TimeUnit.SECONDS);
    }
}

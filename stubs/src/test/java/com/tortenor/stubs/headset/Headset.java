// Stand-in for the company's BLE headphones (model 6): the device the app talks to, not a rebuilt part of
// the app. It lives on Robolectric's Bluetooth shadows: it advertises to the phone's running BLE scans
// (manufacturer data of company 335: model, status frame, hardware id, build number; and its name),
// accepts GATT connections, answers every read from its own state, changes that state on writes and
// notifies the new value back on the characteristics the phone subscribed to. It runs the pairing
// handshake (the phone writes 5 to the pairing control, a press of the button notifies the pairing
// confirmation), takes the factory reset command, and can be switched off or moved out of range.
//
//   Headset headset = Headset.install();       // on the app's Bluetooth adapter, address ADDRESS
//   headset.bond();                            // optional: paired in the phone's Bluetooth settings
//   headset.advertise();                       // one advertisement, seen by every running scan
//   headset.pressButton();                     // confirms a pairing the phone asked for
//   headset.setBattery(15); headset.isAncOn(); // state getters and setters
//   headset.switchOff(); headset.moveOutOfRange(); headset.setRssi(-50);
//   headset.failTarget(3);                     // refuses that firmware target's image
//   headset.failLastChunk(2);                  // refuses the last data chunk of that target's image
//   headset.failReads(5);                      // answers every read with that status (0: as usual)
//   headset.exchangeMtu(247);                  // asks for a larger MTU on the open link
//
// A connection the phone opens is answered on the main looper (idle it after the app connects), as are
// the firmware writes and the firmware revision reads. Each write goes to the handler `writes` holds
// for its characteristic. A connection it does not answer (off or out of range) ends as a phone's does:
// after 30 s of the main looper's clock, status 133 and STATE_DISCONNECTED, unless closed before.
//
// Firmware update, on the control/state (vendorUuid7), progress (vendorUuid8) and data (vendorUuid9)
// characteristics. The start command [1 GATT, target, 1 TRANSFER, length BE32, flag] with flag 0x84
// puts the headset in update mode (the phone then drops and reopens the link); with flag 0 it opens
// that target's image (1 CSR, 2 Cypress BLE, 3 Cypress proximity, 4 EEPROM), whose data chunks it
// acknowledges and counts on the progress characteristic [target, bytes BE32]; a complete image gets
// the state [1, target, 4 success]. A target told to fail is refused at its start command (the write
// answered GATT_FAILURE). The apply-all command [0, 0, 3] installs the images: each target's state,
// then completion [1, 0, 4]; with all four complete the firmware revision becomes the version the
// CSR image carries ("DFU", 0, then the version in ASCII), which the phone reads once it reconnects.
// A target told to fail its last chunk answers that chunk's write with GATT_FAILURE.
package com.tortenor.stubs.headset;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.tortenor.devicelibrary.gatt.uuids.GattUuids;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public final class Headset {
    public static final String ADDRESS = "00:11:22:AA:BB:CC";
    public static final int COMPANY_ID = 335;
    public static final int MODEL = 6;
    /** Link-loss statuses a phone reports: peer switched off, supervision timeout. */
    static final int STATUS_PEER_TERMINATED = 19;
    static final int STATUS_TIMEOUT = 8;
    /** A direct connect nobody answers: the phone's stack gives up after its timeout, with 133. */
    static final int STATUS_CONNECT_TIMEOUT = 133;
    static final long CONNECT_TIMEOUT_MS = 30000;

    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID VENDOR_SERVICE = UUID.fromString("7a3e0000-4d5c-4b6a-9e21-5f0c8d1b2a60");
    static final int R = BluetoothGattCharacteristic.PROPERTY_READ;
    static final int W = BluetoothGattCharacteristic.PROPERTY_WRITE;
    static final int N = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    // Factory settings, restored by the reset command.
    static final String FACTORY_NAME = "Tortenor PX";
    private String name;
    private boolean ancOn;
    private int ancProfile;
    private boolean passThroughOn;
    private int passThroughLevel;
    private boolean wearSensorOn;
    private int sensitivity;
    // Not touched by a reset.
    private int battery = 80;
    private String serial = "PX-0001234";
    private String firmwareRevision = "1.2.0";
    private int buildHigh = 1;
    private int buildLow = 20;
    private int rssi = -50;
    private boolean on = true;
    private boolean inRange = true;
    private boolean pairingRequested;
    private int resets;
    // Firmware update: the images received per target, their announced lengths, the open target.
    private final Map<Integer, ByteArrayOutputStream> images = new HashMap<>();
    private final Map<Integer, Integer> announced = new HashMap<>();
    private final Set<Integer> failing = new HashSet<>();
    private final Set<Integer> failingLastChunk = new HashSet<>();
    private final List<String> commands = new ArrayList<>();
    private int receiving;
    private boolean updateMode;
    /** The status the headset answers the current write with (0 = success). */
    private int writeStatus;
    /** The status every read is answered with, unless 0. */
    private int readStatus;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The characteristics of the current link, by UUID, with their properties. */
    private final Map<UUID, BluetoothGattCharacteristic> table = new HashMap<>();
    /** Characteristics whose notifications the phone has turned on for this link. */
    private final Set<UUID> notifying = new HashSet<>();
    /** What the headset does with a value written to each characteristic. */
    final Map<UUID, Consumer<byte[]>> writes = new HashMap<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private boolean connected;

    private Headset(String address) {
        Context app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        factorySettings();
        shadowOf(device).setGattConnectionInterceptor(this::onConnectionRequest);
        writes.put(GattUuids.deviceNameUuid, v -> setName(utf8(v)));
        writes.put(GattUuids.vendorUuid0, v -> setAncOn(v[0] != 0));
        writes.put(GattUuids.vendorUuid1, v -> setAncProfile(v[0] & 0xFF));
        writes.put(GattUuids.vendorUuid3, v -> setPassThroughLevel(v[0] & 0xFF));
        writes.put(GattUuids.vendorUuid4, v -> {
            if (v[0] == 1) {
                factoryReset();
            }
        });
        writes.put(GattUuids.vendorUuid5, v -> pairingRequested = v[0] == 5);
        writes.put(GattUuids.wearSensorUuid, v -> setWearSensorOn(v[0] != 0));
        writes.put(GattUuids.wearSensorSensitivityUuid, v -> setSensitivity(v[0] & 0xFF));
        writes.put(GattUuids.vendorUuid7, this::firmwareCommand);
        writes.put(GattUuids.vendorUuid9, this::firmwareData);
    }

    /** A headset at ADDRESS, switched on and in range of the phone. */
    public static Headset install() {
        return install(ADDRESS);
    }

    public static Headset install(String address) {
        return new Headset(address);
    }

    /** Puts the headset in the phone's list of bonded devices (paired in the system settings). */
    public Headset bond() {
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return this;
    }

    /**
     * Sends one advertisement. Every BLE scan the phone is running sees it, at the current rssi,
     * unless the headset is off or out of range, or the phone's Bluetooth is off.
     */
    public void advertise() {
        if (!on || !inRange || !adapter.isEnabled()) {
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), rssi,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback scan : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Flags, complete local name, and the manufacturer data of company 335. */
    byte[] advertisement() {
        byte[] mac = new byte[6];
        String[] parts = device.getAddress().split(":");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] local = name.getBytes(StandardCharsets.UTF_8);
        out.write(local.length + 1);
        out.write(0x09);
        out.write(local, 0, local.length);
        // Model, frame type (1 = status frame), hardware id, build number.
        byte[] data = {(byte) MODEL, 1, mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                (byte) buildHigh, (byte) buildLow};
        out.write(data.length + 3);
        out.write(0xFF);
        out.write(COMPANY_ID & 0xFF);
        out.write(COMPANY_ID >> 8);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /**
     * The button on the headset: while the phone waits for a pairing it asked for, a press confirms
     * it on the pairing-confirmed characteristic. Otherwise the phone hears nothing.
     */
    public void pressButton() {
        if (connected && pairingRequested) {
            pairingRequested = false;
            notifyPhone(GattUuids.vendorUuid6, new byte[] {1});
        }
    }

    /** The headset ends its link (peer terminated) and stops advertising. Its settings stay. */
    public void switchOff() {
        on = false;
        dropLink(STATUS_PEER_TERMINATED);
    }

    public void switchOn() {
        on = true;
    }

    /** The link times out and the phone no longer hears the advertisements. */
    public void moveOutOfRange() {
        inRange = false;
        dropLink(STATUS_TIMEOUT);
    }

    /** An MTU exchange the headset starts on the open link: the phone is told the new MTU. */
    public void exchangeMtu(int mtu) {
        if (connected) {
            phone.onMtuChanged(gatt, mtu, BluetoothGatt.GATT_SUCCESS);
        }
    }

    /** Back in range, at the given signal strength. */
    public void setRssi(int rssi) {
        this.rssi = rssi;
        inRange = true;
    }

    // --- the GATT side

    private void onConnectionRequest(BluetoothGatt newGatt) {
        if (!on || !inRange) {
            // Nobody answers: the phone's connect timeout ends the attempt.
            ShadowBluetoothGatt waiting = shadowOf(newGatt);
            main.postDelayed(() -> {
                if (!waiting.isClosed() && !waiting.isConnected()) {
                    waiting.getGattCallback().onConnectionStateChange(newGatt, STATUS_CONNECT_TIMEOUT,
                            BluetoothProfile.STATE_DISCONNECTED);
                }
            }, CONNECT_TIMEOUT_MS);
            return;
        }
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        table.clear();
        notifying.clear();
        pairingRequested = false;
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(info, GattUuids.firmwareRevisionUuid, R);
        characteristic(info, GattUuids.serialNumberUuid, R);
        characteristic(info, GattUuids.deviceNameUuid, R | W | N);
        characteristic(info, GattUuids.batteryLevelUuid, R | N);
        BluetoothGattService vendor = new BluetoothGattService(VENDOR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(vendor, GattUuids.vendorUuid0, R | W | N);
        characteristic(vendor, GattUuids.vendorUuid1, R | W | N);
        characteristic(vendor, GattUuids.vendorUuid2, R);
        characteristic(vendor, GattUuids.vendorUuid3, R | W | N);
        characteristic(vendor, GattUuids.vendorUuid4, W);
        characteristic(vendor, GattUuids.vendorUuid5, W | N);
        characteristic(vendor, GattUuids.vendorUuid6, N);
        characteristic(vendor, GattUuids.vendorUuid7, W | N);
        characteristic(vendor, GattUuids.vendorUuid8, N);
        characteristic(vendor, GattUuids.vendorUuid9, W);
        characteristic(vendor, GattUuids.wearSensorUuid, R | W | N);
        characteristic(vendor, GattUuids.wearSensorSensitivityUuid, R | W | N);
        shadow.addDiscoverableService(info);
        shadow.addDiscoverableService(vendor);
        for (BluetoothGattCharacteristic c : table.values()) {
            if ((c.getProperties() & N) != 0) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        gatt = newGatt;
        phone = shadow.getGattCallback();
        shadow.setGattCallback(new Link(phone));
        // Posted: the shadow can only report the link once connectGatt has returned.
        main.post(() -> {
            if (gatt == newGatt && on && inRange) {
                connected = true;
                shadow.notifyConnection(device.getAddress());
            }
        });
    }

    private void characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & N) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        table.put(uuid, c);
        c.setValue(valueOf(uuid));
    }

    /** The value each characteristic holds, from the headset's state. */
    private byte[] valueOf(UUID uuid) {
        if (uuid.equals(GattUuids.firmwareRevisionUuid)) {
            return firmwareRevision.getBytes(StandardCharsets.UTF_8);
        } else if (uuid.equals(GattUuids.serialNumberUuid)) {
            return serial.getBytes(StandardCharsets.UTF_8);
        } else if (uuid.equals(GattUuids.deviceNameUuid)) {
            return name.getBytes(StandardCharsets.UTF_8);
        } else if (uuid.equals(GattUuids.batteryLevelUuid)) {
            return new byte[] {(byte) battery};
        } else if (uuid.equals(GattUuids.vendorUuid0)) {
            return new byte[] {(byte) (ancOn ? 1 : 0)};
        } else if (uuid.equals(GattUuids.vendorUuid1)) {
            return new byte[] {(byte) ancProfile};
        } else if (uuid.equals(GattUuids.vendorUuid2)) {
            return new byte[] {(byte) (passThroughOn ? 1 : 0)};
        } else if (uuid.equals(GattUuids.vendorUuid3)) {
            return new byte[] {(byte) passThroughLevel};
        } else if (uuid.equals(GattUuids.wearSensorUuid)) {
            return new byte[] {(byte) (wearSensorOn ? 1 : 0)};
        } else if (uuid.equals(GattUuids.wearSensorSensitivityUuid)) {
            return new byte[] {(byte) sensitivity};
        }
        // Command and event characteristics hold no value of their own.
        return null;
    }

    /** A state change: the link's value follows it, and a subscribed phone is told. */
    private void changed(UUID uuid) {
        BluetoothGattCharacteristic c = table.get(uuid);
        if (c != null) {
            c.setValue(valueOf(uuid));
            if (connected && notifying.contains(uuid)) {
                phone.onCharacteristicChanged(gatt, c, c.getValue());
            }
        }
    }

    private void notifyPhone(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = table.get(uuid);
        if (connected && c != null && notifying.contains(uuid)) {
            c.setValue(value);
            phone.onCharacteristicChanged(gatt, c, value);
        }
    }

    private void dropLink(int status) {
        if (connected) {
            lost();
            phone.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
        }
        gatt = null;
    }

    private void lost() {
        connected = false;
        notifying.clear();
        pairingRequested = false;
    }

    /** Sits between the shadow gatt and the phone's callback, so the headset sees what arrives. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;

        Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                lost();
            }
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            int answer = readStatus != 0 ? readStatus : status;
            if (c.getUuid().equals(GattUuids.firmwareRevisionUuid)) {
                // Answered later, as a link does: the phone's final firmware check reads it from inside
                // the callbacks of its reconnection, which an answer given at once would re-enter.
                main.post(() -> phone.onCharacteristicRead(g, c, value, answer));
            } else {
                phone.onCharacteristicRead(g, c, value, answer);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            UUID uuid = c.getUuid();
            byte[] value = c.getValue();
            Consumer<byte[]> handler = writes.get(uuid);
            boolean handled = handler != null && value != null && value.length > 0;
            writeStatus = 0;
            if (handled) {
                handler.accept(Arrays.copyOf(value, value.length));
                c.setValue(valueOf(uuid));
            }
            int answer = writeStatus != 0 ? writeStatus : status;
            if (uuid.equals(GattUuids.vendorUuid7) || uuid.equals(GattUuids.vendorUuid9)) {
                // A firmware command or chunk is answered once the headset has taken it, as a link does.
                main.post(() -> phone.onCharacteristicWrite(g, c, answer));
            } else {
                phone.onCharacteristicWrite(g, c, answer);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid())) {
                UUID uuid = d.getCharacteristic().getUuid();
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    notifying.remove(uuid);
                } else {
                    notifying.add(uuid);
                }
            }
            phone.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            phone.onMtuChanged(g, mtu, status);
        }
    }

    // --- firmware update

    private void firmwareCommand(byte[] v) {
        if (v.length == 8 && v[0] == 1 && v[2] == 1) {
            int target = v[1];
            int length = ByteBuffer.wrap(v, 3, 4).getInt();
            commands.add((v[7] == (byte) 0x84 ? "update mode " : "start ") + target + " " + length);
            if (v[7] == (byte) 0x84) {
                updateMode = true;
                images.clear();
                announced.clear();
            } else if (!updateMode || failing.contains(target)) {
                writeStatus = BluetoothGatt.GATT_FAILURE;
            } else {
                receiving = target;
                announced.put(target, length);
                images.put(target, new ByteArrayOutputStream());
            }
        } else if (v.length == 3 && v[2] == 3) {
            commands.add("apply all");
            installImages();
        }
    }

    private void firmwareData(byte[] chunk) {
        ByteArrayOutputStream image = images.get(receiving);
        if (image == null || failingLastChunk.contains(receiving) && image.size() + chunk.length >= announced.get(receiving)) {
            writeStatus = BluetoothGatt.GATT_FAILURE;
            return;
        }
        image.write(chunk, 0, chunk.length);
        int target = receiving;
        notifyPhone(GattUuids.vendorUuid8, ByteBuffer.allocate(5).put((byte) target).putInt(image.size()).array());
        if (image.size() >= announced.get(target)) {
            commands.add("image " + target + " " + image.size());
            receiving = 0;
            notifyPhone(GattUuids.vendorUuid7, new byte[] {1, (byte) target, 4});
        }
    }

    /** Apply all: installs the complete images and takes the version the CSR image carries. */
    private void installImages() {
        boolean complete = true;
        for (int target = 1; target <= 4; target++) {
            ByteArrayOutputStream image = images.get(target);
            boolean ok = image != null && image.size() == announced.get(target);
            complete &= ok;
            notifyPhone(GattUuids.vendorUuid7, new byte[] {1, (byte) target, (byte) (ok ? 4 : 5)});
        }
        byte[] csr = images.containsKey(1) ? images.get(1).toByteArray() : new byte[0];
        if (complete && csr.length > 4 && new String(csr, 0, 4, StandardCharsets.US_ASCII).equals("DFU\0")) {
            setFirmwareRevision(new String(csr, 4, csr.length - 4, StandardCharsets.US_ASCII));
        }
        notifyPhone(GattUuids.vendorUuid7, new byte[] {1, 0, (byte) (complete ? 4 : 5)});
        updateMode = false;
        images.clear();
    }

    /** The headset refuses this firmware target's image (1 CSR, 2 Cypress BLE, 3 proximity, 4 EEPROM). */
    public void failTarget(int target) {
        failing.add(target);
    }

    /** The headset refuses the last data chunk of this firmware target's image (the write answered GATT_FAILURE). */
    public void failLastChunk(int target) {
        failingLastChunk.add(target);
    }

    /** Every read from now on is answered with this status, e.g. 5 (insufficient authentication); 0 as usual. */
    public void failReads(int status) {
        readStatus = status;
    }

    /** The firmware commands and complete images received, oldest first, e.g. "start 2 18". */
    public List<String> getFirmwareCommands() {
        return new ArrayList<>(commands);
    }

    // --- state

    private void factorySettings() {
        name = FACTORY_NAME;
        ancOn = true;
        ancProfile = 2;
        passThroughOn = true;
        passThroughLevel = 5;
        wearSensorOn = true;
        sensitivity = 2;
        shadowOf(device).setName(name);
    }

    /** The reset command: factory settings back, each change told to a subscribed phone. */
    private void factoryReset() {
        resets++;
        factorySettings();
        for (UUID uuid : new ArrayList<>(table.keySet())) {
            changed(uuid);
        }
    }

    static String utf8(byte[] value) {
        int end = value.length;
        while (end > 0 && value[end - 1] == 0) {
            end--;
        }
        return new String(value, 0, end, StandardCharsets.UTF_8);
    }

    public String getAddress() {
        return device.getAddress();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isOn() {
        return on;
    }

    public int getRssi() {
        return rssi;
    }

    public int getResetCount() {
        return resets;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        shadowOf(device).setName(name);
        changed(GattUuids.deviceNameUuid);
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int percent) {
        battery = percent;
        changed(GattUuids.batteryLevelUuid);
    }

    public boolean isAncOn() {
        return ancOn;
    }

    public void setAncOn(boolean on) {
        ancOn = on;
        changed(GattUuids.vendorUuid0);
    }

    /** 2 office, 3 commute, 4 flight. */
    public int getAncProfile() {
        return ancProfile;
    }

    public void setAncProfile(int profile) {
        ancProfile = profile;
        changed(GattUuids.vendorUuid1);
    }

    public boolean isPassThroughOn() {
        return passThroughOn;
    }

    public void setPassThroughOn(boolean on) {
        passThroughOn = on;
        changed(GattUuids.vendorUuid2);
    }

    public int getPassThroughLevel() {
        return passThroughLevel;
    }

    public void setPassThroughLevel(int level) {
        passThroughLevel = level;
        changed(GattUuids.vendorUuid3);
    }

    public boolean isWearSensorOn() {
        return wearSensorOn;
    }

    public void setWearSensorOn(boolean on) {
        wearSensorOn = on;
        changed(GattUuids.wearSensorUuid);
    }

    /** 1..3. */
    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
        changed(GattUuids.wearSensorSensitivityUuid);
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
        changed(GattUuids.serialNumberUuid);
    }

    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    public void setFirmwareRevision(String revision) {
        firmwareRevision = revision;
        changed(GattUuids.firmwareRevisionUuid);
    }

    /** The build number advertised in bytes 8 and 9, e.g. 1 and 20 (read by the app as 1020). */
    public void setBuildNumber(int high, int low) {
        buildHigh = high;
        buildLow = low;
    }
}

package com.tortenor.devicelibrary.gatt.uuids;

import java.util.UUID;

/**
 * Characteristic UUIDs of the headset. The four standard ones use the Bluetooth SIG base; the vendor
 * ones share one 128-bit base and differ in bytes 2 and 3.
 */
public final class GattUuids {
    /**
     * The device name string (GAP Device Name, 0x2A00): it is read for the display name and
     * written by a rename.
     */
    public static final UUID deviceNameUuid = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    /**
     * The battery level, one UINT8 percent (Battery Level, 0x2A19).
     */
    public static final UUID batteryLevelUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * Firmware revision string (0x2A26).
     */
    public static final UUID firmwareRevisionUuid = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    /**
     * Serial number string (0x2A25).
     */
    public static final UUID serialNumberUuid = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");

    /**
     * ANC on (UINT8, 1 = on).
     */
    public static final UUID vendorUuid0 = UUID.fromString("7a3e0100-4d5c-4b6a-9e21-5f0c8d1b2a60");
    /**
     * ANC profile (UINT8, 2..4).
     */
    public static final UUID vendorUuid1 = UUID.fromString("7a3e0101-4d5c-4b6a-9e21-5f0c8d1b2a60");
    /**
     * Passthrough enabled (UINT8, 0/1).
     */
    public static final UUID vendorUuid2 = UUID.fromString("7a3e0102-4d5c-4b6a-9e21-5f0c8d1b2a60");
    /**
     * Passthrough level (UINT8).
     */
    public static final UUID vendorUuid3 = UUID.fromString("7a3e0103-4d5c-4b6a-9e21-5f0c8d1b2a60");
    /**
     * Factory reset command (write UINT8 1).
     */
    public static final UUID vendorUuid4 = UUID.fromString("7a3e0104-4d5c-4b6a-9e21-5f0c8d1b2a60");
    /**
     * Pairing control (write 5; the device notifies 0 to ask for it again).
     */
    public static final UUID vendorUuid5 = UUID.fromString("7a3e0105-4d5c-4b6a-9e21-5f0c8d1b2a60");
    /**
     * Pairing confirmed: notified when the button on the headset is pressed.
     */
    public static final UUID vendorUuid6 = UUID.fromString("7a3e0106-4d5c-4b6a-9e21-5f0c8d1b2a60");
    /**
     * Firmware control commands and state notifications.
     */
    public static final UUID vendorUuid7 = UUID.fromString("7a3e0107-4d5c-4b6a-9e21-5f0c8d1b2a60");
    /**
     * Firmware progress notifications: target byte, then a big-endian int.
     */
    public static final UUID vendorUuid8 = UUID.fromString("7a3e0108-4d5c-4b6a-9e21-5f0c8d1b2a60");
    /**
     * Firmware data chunks.
     */
    public static final UUID vendorUuid9 = UUID.fromString("7a3e0109-4d5c-4b6a-9e21-5f0c8d1b2a60");

    /**
     * Wear sensor on (UINT8, 1 = on).
     */
    public static final UUID wearSensorUuid = UUID.fromString("7a3e010a-4d5c-4b6a-9e21-5f0c8d1b2a60");
    /**
     * Wear sensor sensitivity (UINT8, 1..3).
     */
    public static final UUID wearSensorSensitivityUuid = UUID.fromString("7a3e010b-4d5c-4b6a-9e21-5f0c8d1b2a60");

    /**
     * The firmware state notifications arrive on the control characteristic.
     */
    public static final UUID FIRMWARE_STATUS = vendorUuid7;
    /**
     * The firmware progress notifications acknowledge the data packets.
     */
    public static final UUID FIRMWARE_DATA_ACK = vendorUuid8;

    private GattUuids() {
    }
}

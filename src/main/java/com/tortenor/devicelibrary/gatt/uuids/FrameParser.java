package com.tortenor.devicelibrary.gatt.uuids;

import java.util.Locale;

/**
 * Reads the manufacturer data (company 335) of an advertisement. Byte 0 is the model code and
 * byte 1 the frame type: 1 for a status frame, 2 for an event frame. Bytes 2 to 7 hold the
 * hardware serial and bytes 8 and 9 the build number.
 */
public final class FrameParser {
    static final byte STATUS_FRAME = 1;
    static final byte EVENT_FRAME = 2;

    public FrameParser() {
    }

    private static boolean hasFrameType(byte[] mfrData, byte type) {
        return mfrData != null && mfrData.length > 1 && mfrData[1] == type;
    }

    /**
     * A status frame is sent while the headset is available for a connection.
     */
    public static boolean isStatusFrame(byte[] mfrData) {
        return hasFrameType(mfrData, STATUS_FRAME);
    }

    public static boolean isEventFrame(byte[] mfrData) {
        return hasFrameType(mfrData, EVENT_FRAME);
    }

    /**
     * Bytes 2 to 7 as upper-case hex, for example "0A1B2C3D4E5F". Null when the data is shorter
     * than eight bytes.
     */
    public static String formatSerialNumber(byte[] mfrData) {
        if (mfrData == null || mfrData.length < 8) {
            return null;
        }
        StringBuilder serial = new StringBuilder();
        for (int i = 2; i < 8; i++) {
            serial.append(String.format(Locale.US, "%02X", mfrData[i] & 0xFF));
        }
        return serial.toString();
    }
}

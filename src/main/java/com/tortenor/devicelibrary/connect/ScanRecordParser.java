/*
 * Maps a BLE scan record and the communicator that saw it to a ConnectionStateListener that the
 * implementation chooses.
 */
package com.tortenor.devicelibrary.connect;

import android.bluetooth.le.ScanRecord;

import com.tortenor.devicelibrary.gatt.BleCommunicator;
import com.tortenor.devicelibrary.gatt.callback.ConnectionStateListener;

public interface ScanRecordParser {

    ConnectionStateListener parse(BleCommunicator communicator, ScanRecord scanRecord);
}

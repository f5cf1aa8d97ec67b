/*
 * Holds an uploader and serves as a GATT write callback that discards its status, leaving any
 * write that uses it without a follow-up.
 */
package com.tortenor.devicelibrary.firmware2;

import com.common.core.callback.ResponseHandler;

final class StatusHandler extends ResponseHandler<Integer> {
    final BluetoothFirmwareUploader uploader;

    StatusHandler(BluetoothFirmwareUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void onResponse(Integer resultCode) {
        // The write result is not acted upon
    }
}

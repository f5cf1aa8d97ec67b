package com.tortenor.devicelibrary.firmware2;

import com.common.core.callback.ResponseHandler;

/**
 * Write callback for the final chunk. It reports 100 and then success without checking the write's
 * result code.
 */
final class CompletionCallback extends ResponseHandler<Integer> {
    final BluetoothFirmwareUploader uploader;

    CompletionCallback(BluetoothFirmwareUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void onResponse(Integer param) {
        uploader.progressCallback.onResponse(100);
        uploader.resultCallback.onResponse(null);
    }
}

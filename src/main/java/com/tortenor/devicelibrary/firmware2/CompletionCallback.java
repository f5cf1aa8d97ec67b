package com.tortenor.devicelibrary.firmware2;

import com.common.core.error.AccountResponse;
import com.common.core.callback.ResponseHandler;

/**
 * Write callback for the final chunk. On success it reports 100 and then success. On failure it
 * reports an error.
 */
final class CompletionCallback extends ResponseHandler<Integer> {
    final BluetoothFirmwareUploader uploader;

    CompletionCallback(BluetoothFirmwareUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void onResponse(Integer param) {
        if (param != 0) {
            uploader.resultCallback.onResponse(new AccountResponse("FirmwareDriver", 0));
            return;
        }
        uploader.progressCallback.onResponse(100);
        uploader.resultCallback.onResponse(null);
    }
}

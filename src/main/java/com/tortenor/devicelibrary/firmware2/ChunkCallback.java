/*
 * Write callback for each chunk except the last. On success it reports how far the transfer has
 * got and sends the next chunk; on failure it reports an error to resultCallback and stops the
 * transfer.
 */
package com.tortenor.devicelibrary.firmware2;

import com.common.core.error.AccountResponse;
import com.common.core.callback.ResponseHandler;

final class ChunkCallback extends ResponseHandler<Integer> {
    final BluetoothFirmwareUploader uploader;
    final int offset;
    final byte[] firmware;
    final int length;

    ChunkCallback(BluetoothFirmwareUploader uploader, int offset, byte[] firmware, int length) {
        this.uploader = uploader;
        this.offset = offset;
        this.firmware = firmware;
        this.length = length;
    }

    @Override
    public final void onResponse(Integer resultCode) {
        if (resultCode == 0) {
            // Progress is measured at the start of this chunk, so for a 300-byte image the chunk
            // at offset 129 reports round(43.0) = 43.
            uploader.progressCallback.onResponse(Math.round((float) offset / firmware.length * 100.0F));
            BluetoothFirmwareUploader.sendChunk(uploader, firmware, offset + length);
        } else {
            uploader.resultCallback.onResponse(new AccountResponse("FirmwareDriver", 0));
        }
    }
}

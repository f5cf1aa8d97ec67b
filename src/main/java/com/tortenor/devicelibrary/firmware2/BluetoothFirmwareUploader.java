/*
 * Uploads firmware images to a device over GATT and follows the update through notifications.
 * transferFirmware and applyFirmware read an image from a file, as raw bytes for the CSR target
 * and as hex text otherwise, then write a start command to vendorUuid7. A transfer then streams
 * the image to vendorUuid9 in 129-byte chunks through ChunkCallback and CompletionCallback, which
 * read the progressCallback and resultCallback fields set here. applyAll asks the device to apply
 * staged images and starts a five-minute timer whose finished flag connect reads later. Device
 * notifications on vendorUuid8 and vendorUuid7 go to the listeners given to setCallbacks.
 */
package com.tortenor.devicelibrary.firmware2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import com.common.core.error.AccountResponse;
import com.common.core.callback.ErrorHandler;
import com.common.core.callback.ResponseHandler;
import com.tortenor.devicelibrary.DeviceSettings;
import com.tortenor.devicelibrary.device.GattDeviceBase;
import com.tortenor.devicelibrary.gatt.BleCommunicator;
import com.tortenor.devicelibrary.gatt.uuids.GattUuids;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class BluetoothFirmwareUploader extends GattDeviceBase implements FirmwareService {
    /**
     * Receives the target and progress value from vendorUuid8 notifications; set by setCallbacks
     * and cleared by applyFirmware.
     */
    private ErrorHandler<FirmwareService.FirmwareTarget, Integer> progressListener;
    /**
     * Receives per-target success (null) or error states, and the COMPLETION report from connect
     * and the applyAll timer; cleared by applyFirmware.
     */
    private ErrorHandler<FirmwareService.FirmwareTarget, AccountResponse> stateListener;
    /**
     * Timer from the latest applyAll, kept so cancelTimeout can stop it; each applyAll replaces
     * the reference.
     */
    private ScheduledFuture timeoutTask;
    /**
     * One-shot receiver for the next firmware revision read, set by readVersion.
     */
    private ResponseHandler<String> versionCallback;
    /**
     * Reset by applyAll and set by its timer five minutes later; connect reads it to decide
     * whether a failed connect means the update is complete.
     */
    boolean finished;

    public BluetoothFirmwareUploader(DeviceSettings settings, BleCommunicator communicator) {
        super(settings, FirmwareService.class, communicator, new UUID[0], new UUID[0]);
    }

    @Override
    public final void connect(Class<?> deviceClass) {
        // Only a request for this driver's own class starts a connection; any other class is
        // ignored.
        if (this.deviceClass.equals(deviceClass)) {
            this.connectRequested = true;
            this.gattClient.connect(new ResponseHandler<AccountResponse>() {
                @Override
                public final void onResponse(AccountResponse error) {
                    if (error == null) {
                        BluetoothFirmwareUploader.this.flushPending(FirmwareService.class);
                        return;
                    }

                    // A failed connect reports completion only once the five-minute timer from
                    // applyAll has set finished.
                    if (BluetoothFirmwareUploader.this.finished && BluetoothFirmwareUploader.this.stateListener != null) {
                        BluetoothFirmwareUploader.this.stateListener.onResult(FirmwareService.FirmwareTarget.COMPLETION, new AccountResponse("FirmwareDriver", 0));
                    }
                }
            });
        }
    }

    @Override
    public final boolean isLoaded() {
        return this.gattClient.isConnected();
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only a successful read of the firmware revision, while a readVersion request is waiting,
        // is handled here; every read, matched or not, still reaches the base class.
        if (this.versionCallback != null && characteristic.getUuid().equals(GattUuids.firmwareRevisionUuid) && status == 0) {
            String version;
            try {
                version = new String(trimTrailingZeros(characteristic.getValue()), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                version = e.getMessage();
                version = characteristic.getStringValue(0);
            }

            this.versionCallback.onResponse(version);
            // Cleared after one answer so that a later revision read does not call the same
            // callback again.
            this.versionCallback = null;
        }

        super.onCharacteristicRead(gatt, characteristic, status);
    }

    /**
     * A second call before the answer replaces the stored callback, so only the latest caller is
     * answered.
     */
    final void readVersion(ResponseHandler<String> callback) {
        this.versionCallback = callback;
        this.gattClient.readCharacteristic(GattUuids.firmwareRevisionUuid);
    }

    /**
     * Set by transferFirmware once its start command is written and read by ChunkCallback and
     * CompletionCallback on every chunk write.
     */
    ResponseHandler<Integer> progressCallback;
    ResponseHandler<AccountResponse> resultCallback;

    /**
     * Counts transferFirmware calls since the last applyFirmware; applyAll returns it.
     */
    private int sentCount;

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(GattUuids.vendorUuid8) && this.progressListener != null) {
            byte[] idAndProg = characteristic.getValue();
            // A payload of four bytes or fewer is reported as an error state for the target in
            // byte 0 rather than as progress.
            if (idAndProg.length <= 4) {
                this.stateListener.onResult(FirmwareService.FirmwareTarget.fromCode(idAndProg[0]), new AccountResponse("FirmwareDriver", 0));
                return;
            }

            // Byte 0 names the target and bytes 1 to 4 hold a big-endian progress value, so {2, 0,
            // 0, 0, 75} reports 75 for target code 2.
            byte id = idAndProg[0];
            ByteBuffer byteBuffer = ByteBuffer.wrap(Arrays.copyOfRange(idAndProg, 1, idAndProg.length));
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            int progress = byteBuffer.getInt();
            this.progressListener.onResult(FirmwareService.FirmwareTarget.fromCode(id), progress);
        } else if (characteristic.getUuid().equals(GattUuids.vendorUuid7) && this.stateListener != null) {
            byte[] idAndFlag = characteristic.getValue();
            // Byte 1 names the target and byte 2 is the state: 4 is reported as success with a
            // null error, and any other value is reported as an error.
            byte id = idAndFlag[1];
            if (idAndFlag[2] == 4) {
                this.stateListener.onResult(FirmwareService.FirmwareTarget.fromCode(id), null);
            } else {
                this.stateListener.onResult(FirmwareService.FirmwareTarget.fromCode(id), new AccountResponse("FirmwareDriver", 0));
            }
        }
    }

    @Override
    public final int applyAll(final ResponseHandler<AccountResponse> callback) {
        // Clearing finished means that a connect failure during this update does not report
        // completion until the new timer has fired.
        this.notifyListener();
        this.finished = false;

        // After five minutes, mark the update finished and report completion once registered again
        final ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
        this.timeoutTask = ses.schedule(new Runnable() {
            @Override
            public final void run() {
                BluetoothFirmwareUploader.this.finished = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        // Registration runs on the main looper rather than on the timer thread,
                        // and completion goes to stateListener once the registered handler is
                        // called.
                        BluetoothFirmwareUploader.this.registerAdapter(FirmwareService.class, new ErrorHandler() {
                            @Override
                            public final void onResult(Object service, Object data) {
                                if (BluetoothFirmwareUploader.this.stateListener != null) {
                                    BluetoothFirmwareUploader.this.stateListener.onResult(FirmwareService.FirmwareTarget.COMPLETION, null);
                                }
                            }
                        });
                    }
                });
            }
        }, 5L, TimeUnit.MINUTES);
        // The thread ends once the timer has run or its delay has passed.
        ses.shutdown();
        // The apply command is three bytes: two zero bytes and the APPLY_ALL state code. On
        // success the code only disconnects, and the callback hears only of a failed write;
        // completion comes later through stateListener.
        this.gattClient.writeBytes(GattUuids.vendorUuid7, new byte[]{0x0, 0x0, FirmwareService.TransferState.APPLY_ALL.code}, new ResponseHandler<Integer>() {
            @Override
            public final void onResponse(Integer status) {
                if (status == 0) {
                    BluetoothFirmwareUploader.this.gattClient.disconnect(new ResponseHandler<AccountResponse>() {
                        @Override
                        public final void onResponse(AccountResponse error) {
                            // Nothing to do once the disconnect completes
                        }
                    });
                } else {
                    callback.onResponse(new AccountResponse("FirmwareDriver", 0));
                }
            }
        });

        // Returns the number of transfers counted since the last applyFirmware, not the outcome of
        // this write.
        return this.sentCount;
    }

    final void cancelTimeout() {
        if (this.timeoutTask != null) {
            // cancel(true) may interrupt the timer if it is already running; if no timer has been
            // scheduled, this does nothing.
            this.timeoutTask.cancel(true);
        }
    }

    @Override
    public final void setCallbacks(ErrorHandler<FirmwareService.FirmwareTarget, Integer> progressListener, ErrorHandler<FirmwareService.FirmwareTarget, AccountResponse> stateListener) {
        this.progressListener = progressListener;
        this.stateListener = stateListener;
    }

    @Override
    public final void applyFirmware(String path, FirmwareService.FirmwareTarget target, ResponseHandler<AccountResponse> callback) {
        File file = new File(path);
        // With both listeners cleared, notifications that arrive during the restart are dropped;
        // setCallbacks must be called again to hear later updates.
        this.stateListener = null;
        this.progressListener = null;
        byte[] firmware;
        if (target == FirmwareService.FirmwareTarget.CSR) {
            firmware = readBinaryFile(file);
        } else {
            firmware = readHexFile(file);
        }

        if (firmware == null) {
            callback.onResponse(new AccountResponse("FirmwareDriver", 0));
            return;
        }

        // The start command carries the apply flag here, and no image bytes are sent, so the file
        // is read only for its length.
        byte[] setupCommand = buildStartCommand(firmware.length, target, true);
        // Restarts the count that applyAll returns.
        sentCount = 0;
        gattClient.writeBytesWithDelay(GattUuids.vendorUuid7, setupCommand, new ResponseHandler<Integer>() {
            @Override
            public final void onResponse(Integer status) {
                if (status == 0) {
                    // A missing device is reported as an error before any disconnect is tried.
                    if(getDevice() == null) {
                        callback.onResponse(new AccountResponse("FirmwareDriver", 0));
                        return;
                    }

                    // The sequence waits 50 ms, disconnects, waits a further 3 s and then
                    // registers the adapter again; success is reported only when that registration
                    // calls back.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            gattClient.disconnect(new ResponseHandler<AccountResponse>() {
                                @Override
                                public final void onResponse(AccountResponse error) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public final void run() {
                                            registerAdapter(FirmwareService.class, new ErrorHandler() {
                                                @Override
                                                public final void onResult(Object service, Object data) {
                                                    callback.onResponse(null);
                                                }
                                            });
                                        }
                                    }, 3L * 1000L);
                                }
                            });
                        }
                    }, 50L);
                } else {
                    callback.onResponse(new AccountResponse("FirmwareDriver", 0));
                }
            }
        }, 129);
    }

    @Override
    public final int transferFirmware(String path, final FirmwareTarget target, ResponseHandler<Integer> progress, ResponseHandler<AccountResponse> callback) {
        File file = new File(path);
        byte[] firmware;
        if (target == FirmwareService.FirmwareTarget.CSR) {
            firmware = readBinaryFile(file);
        } else {
            firmware = readHexFile(file);
        }

        if (firmware == null) {
            callback.onResponse(new AccountResponse("FirmwareDriver", 0));
            return 0;
        }

        byte[] finalFirmware = firmware;
        // Same start command as applyFirmware but with the apply flag cleared, so the image itself
        // must follow.
        byte[] setupCommand = buildStartCommand(firmware.length, target, false);
        gattClient.writeBytesWithDelay(GattUuids.vendorUuid7, setupCommand, new ResponseHandler<Integer>() {
            @Override
            public final void onResponse(Integer status) {
                if (status == 0) {
                    // The callbacks are stored only after the start command succeeds and before
                    // the first chunk, because the chunk callbacks read them from the uploader.
                    BluetoothFirmwareUploader.this.progressCallback = progress;
                    BluetoothFirmwareUploader.this.resultCallback = callback;
                    sendChunk(BluetoothFirmwareUploader.this, finalFirmware, 0);
                } else {
                    callback.onResponse(new AccountResponse("FirmwareDriver", 0));
                }
            }
        }, 129);

        // Counted and returned at once, before any write completes; the returned value is the
        // image size, not the number of bytes sent.
        sentCount++;
        return finalFirmware.length;
    }

    // Sends the firmware in chunks of at most 129 bytes, starting at the given offset
    static void sendChunk(BluetoothFirmwareUploader uploader, byte[] firmware, int offset) {
        // For example, a 300-byte image goes out as chunks at offsets 0, 129 and 258, of 129, 129
        // and 42 bytes. Only the last chunk, whose end reaches 300, gets a CompletionCallback. An
        // empty image sends one empty write and completes.
        int chunkSize = Math.min(129, firmware.length - offset);
        int endIndex = offset + chunkSize;
        ResponseHandler<Integer> cb;
        if (endIndex >= firmware.length) {
            cb = new CompletionCallback(uploader);
        } else {
            cb = new ChunkCallback(uploader, offset, firmware, chunkSize);
        }

        byte[] firmwareChunk = Arrays.copyOfRange(firmware, offset, endIndex);
        uploader.gattClient.writeBytes(GattUuids.vendorUuid9, firmwareChunk, cb);
    }

    private static byte[] buildStartCommand(int firmwareLength, FirmwareService.FirmwareTarget target, boolean applyNow) {
        // Builds eight bytes: transport code, target code, TRANSFER state code, the length as four
        // big-endian bytes, then 132 when applyNow is set and 0 otherwise. For a 300-byte image
        // the length bytes are 00 00 01 2C.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.putInt(firmwareLength);
        byte[] lengthBytes = byteBuffer.array();

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(new byte[]{FirmwareService.Transport.GATT.code, target.code, FirmwareService.TransferState.TRANSFER.code});
            stream.write(lengthBytes);
            // write(int) keeps only the low eight bits, so 132 is stored as the byte 0x84.
            stream.write(applyNow ? 132 : 0);
            byte[] commandBytes = stream.toByteArray();
            stream.close();
            return commandBytes;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readBinaryFile(File file) {
        // The buffer is sized from the file length; a missing or unreadable file makes the method
        // return null, which callers report as an error.
        byte[] bytes = new byte[(int)file.length()];

        try (FileInputStream stream = new FileInputStream(file)) {
            stream.read(bytes);
        } catch (IOException e) {
            bytes = null;
        }

        return bytes;
    }

    private static byte[] hexToBytes(String s) {
        int len = s.length();
        // Two hex digits make one byte, so "3A10" gives {0x3A, 0x10}. An odd-length string throws
        // StringIndexOutOfBoundsException on the last pair, which readHexFile catches.
        byte[] data = new byte[len / 2];

        for(int i = 0; i < len; i += 2) {
            data[i / 2] = (byte)((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }

        return data;
    }

    private static byte[] readHexFile(File file) {
        byte[] bytes = null;

        try (ByteArrayOutputStream stream = new ByteArrayOutputStream();
             InputStream is = new FileInputStream(file);
             InputStreamReader isReader = new InputStreamReader(is, StandardCharsets.UTF_8);
             BufferedReader reader = new BufferedReader(isReader)) {
            String currentLine;
            while((currentLine = reader.readLine()) != null) {
                // A colon becomes 3A, its ASCII code in hex, so it is kept as a byte and the line
                // stays valid hex.
                if (currentLine.contains(":")) {
                    currentLine = currentLine.replace(":", "3A");
                }

                // Lines are decoded one by one and concatenated; readLine drops the line breaks,
                // so they add no bytes.
                byte[] lineBytes = hexToBytes(currentLine);
                stream.write(lineBytes);
            }

            bytes = stream.toByteArray();
        } catch (IOException | StringIndexOutOfBoundsException e) {
            bytes = null;
        }

        return bytes;
    }
}

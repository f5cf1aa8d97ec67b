/*
 * Declares the firmware service the driver calls: sending one file, sending a file with progress
 * and completion callbacks, the apply-all command, and listeners for per-target progress and state
 * reports. Its enums give each target, transport and transfer state a byte code, and each target a
 * label and an update order.
 */
package com.tortenor.devicelibrary.firmware2;

import com.common.core.error.AccountResponse;
import com.common.core.callback.ErrorHandler;
import com.common.core.callback.ResponseHandler;
import com.tortenor.devicelibrary.capability.Observable;

interface FirmwareService extends Observable {
    void applyFirmware(String path, FirmwareTarget firmwareTarget, ResponseHandler<AccountResponse> responseHandler);

    /**
     * The driver routes the first listener to progress and the second to per-target completion and
     * errors.
     */
    void setCallbacks(ErrorHandler<FirmwareTarget, Integer> progressListener, ErrorHandler<FirmwareTarget, AccountResponse> stateListener);

    int applyAll(ResponseHandler<AccountResponse> responseHandler);

    /**
     * The driver keeps a nonzero return as this target's total for progress reporting.
     */
    int transferFirmware(String path, FirmwareTarget firmwareTarget, ResponseHandler<Integer> progress, ResponseHandler<AccountResponse> callback);

    enum FirmwareTarget {
        COMPLETION((byte) 0, "Completion flag", 0),
        CSR((byte) 1, "CSR", 4),
        CYPRESS((byte) 2, "Cypress BLE", 1),
        PROXIMITY((byte) 3, "Cypress Proximity", 2),
        EEPROM((byte) 4, "EEPROM", 3);
        
        /**
         * Byte code that fromCode maps back to a constant.
         */
        final byte code;
        /**
         * Name shown in progress reports.
         */
        public final String label;
        // Update sequence position; the lowest pending target is transferred first
        public final int order;

        private FirmwareTarget(byte b, String str, int order) {
            this.code = b;
            this.label = str;
            this.order = order;
        }

        /**
         * Maps 1 to 4 to their targets; any other byte, 0 included, yields COMPLETION.
         */
        static FirmwareTarget fromCode(byte b) {
            switch (b)
            {
                case 1:
                    return CSR;
                case 2:
                    return CYPRESS;
                case 3:
                    return PROXIMITY;
                case 4:
                    return EEPROM;
                default:
                    return COMPLETION;
            }
        }
    }

    enum Transport
    {
        GATT((byte) 1),
        L2CAP((byte) 2),
        SPP_RFCOM((byte) 3);
        
        public final byte code;

        Transport(byte b) {
            this.code = b;
        }
    }

    enum TransferState
    {
        IDLE((byte) 0),
        TRANSFER((byte) 1),
        RESET((byte) 2),
        APPLY_ALL((byte) 3),
        SUCCESS((byte) 4),
        FAILURE((byte) 5);
        
        public final byte code;

        TransferState(byte b) {
            this.code = b;
        }
    }
}

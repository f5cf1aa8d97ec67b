/*
 * Turns account ResultCode ordinals into string resource ids for login and account-creation
 * errors. Both methods compare against ordinal ranges, so their results depend on the declaration
 * order of ResultCode's constants.
 */
package com.tortenor.headphones.registration;

import com.tortenor.account.ResultCode;
import com.tortenor.headphones.R;

/**
 * Maps account error codes to error messages.
 */
abstract class RegistrationErrors extends androidx.databinding.BaseObservable {
    static int getLoginErrorMessage(final int errorCode) {
        // Every code from INVALID_USER through USER_ALREADY_EXISTS, inclusive, gets one message.
        // Any other code, including negative ones, gets the fallback.
        if (errorCode >= ResultCode.INVALID_USER.ordinal() && errorCode <= ResultCode.USER_ALREADY_EXISTS.ordinal()) {
            return R.string.ALR_005_01;
        }
        return R.string.ALR_005_05;
    }

    static int getCreateAccountErrorMessage(final int errorCode) {
        // Checks run top to bottom and the first match wins. Both ranges are inclusive, and codes
        // outside every branch get the fallback.
        if (errorCode == ResultCode.INVALID_USER.ordinal()) {
            return R.string.ALR_005_03;
        } else if (errorCode >= ResultCode.INVALID_PASSWORD.ordinal() && errorCode <= ResultCode.USER_IS_DISABLED
                .ordinal()) {
            return R.string.ALR_005_02;
        } else if (errorCode == ResultCode.USER_ALREADY_EXISTS.ordinal()) {
            return R.string.ALR_005_04;
        } else if (errorCode >= ResultCode.INVALID_PRODUCT.ordinal() && errorCode <= ResultCode.INVALID_MAC_ADDRESS
                .ordinal()) {
            return R.string.ALR_013_02;
        }
        return R.string.ALR_013_01;
    }
}

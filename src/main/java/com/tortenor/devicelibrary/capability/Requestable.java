/*
 * Per-name subscription: subscribe takes a name and an AccountResponse handler, and isSubscribed
 * queries it.
 */
package com.tortenor.devicelibrary.capability;

import com.common.core.callback.ResponseHandler;
import com.common.core.error.AccountResponse;

public interface Requestable extends Observable {
    boolean isSubscribed(String name);

    void subscribe(String name, ResponseHandler<AccountResponse> responseHandler);
}

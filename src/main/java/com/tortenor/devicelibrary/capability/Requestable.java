package com.tortenor.devicelibrary.capability;

import com.toolkit.core.callback.ResponseHandler;
import com.toolkit.core.error.AccountResponse;

/**
 * Named subscriptions whose responses are delivered to a handler.
 */
public interface Requestable extends Observable {
    boolean isSubscribed(String name);

    void subscribe(String name, ResponseHandler<AccountResponse> responseHandler);
}

// Stand-in for the callback library the code was written against (not served): the one-argument callback.
package com.common.core.callback;

public abstract class ResponseHandler<T> {
    public abstract void onResponse(T response);
}

// Stand-in for the callback library the code was written against (not served): the two-argument callback.
package com.common.core.callback;

public interface ErrorHandler<T, U> {
    void onResult(T first, U second);
}

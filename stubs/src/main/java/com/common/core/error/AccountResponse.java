// Stand-in for the callback library the code was written against (not served): an error result,
// its source and code; null stands for success.
package com.common.core.error;

public class AccountResponse {
    public final String source;
    public final int code;

    public AccountResponse(String source, int code) {
        this.source = source;
        this.code = code;
    }
}

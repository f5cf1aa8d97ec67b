package com.tortenor.devicelibrary.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debug aid: logs where it was called from.
 */
public final class StackTraceLogger {
    private static final Logger log = LoggerFactory.getLogger(StackTraceLogger.class);

    private StackTraceLogger() {
    }

    /**
     * Logs the current stack at debug level under the given tag.
     */
    public static void logStackTrace(String tag) {
        if (log.isDebugEnabled()) {
            log.debug(tag, new Throwable(tag));
        }
    }
}

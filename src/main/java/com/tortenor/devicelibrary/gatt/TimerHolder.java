/*
 * Pairs a Timer with a name and a TimerTask; BleCommunicator cancels the task, when one is set, on
 * every connection state event.
 */
package com.tortenor.devicelibrary.gatt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Timer;
import java.util.TimerTask;

public final class TimerHolder {
    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * BleCommunicator reads the name when the holder has no task.
     */
    final String name;
    public TimerTask task;
    public final Timer timer;

    public TimerHolder(Timer timer, String name) {
        this.timer = timer;
        this.name = name;
    }
}

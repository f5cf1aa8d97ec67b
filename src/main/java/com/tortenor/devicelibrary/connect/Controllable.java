/*
 * Contract for an operation that can be started, paused, cancelled and asked whether it is
 * running.
 */
package com.tortenor.devicelibrary.connect;

public interface Controllable {

    boolean isInProgress();

    void start();

    void pause();

    void cancel();
}

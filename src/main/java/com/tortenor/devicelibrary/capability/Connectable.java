/*
 * Connection control for a device: connect, disconnect and query the link.
 */
package com.tortenor.devicelibrary.capability;

public interface Connectable extends Observable {
    void connect();

    void disconnect();

    boolean isConnected();
}

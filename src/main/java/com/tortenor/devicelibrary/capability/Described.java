/*
 * Exposes a device's model and serial strings on top of Observable.
 */
package com.tortenor.devicelibrary.capability;

public interface Described extends Observable {
    String getModel();

    String getSerial();
}

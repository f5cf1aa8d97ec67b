/*
 * Provides a device's name and address strings on top of Observable.
 */
package com.tortenor.devicelibrary.capability;

public interface Labeled extends Observable {
    String getAddress();

    String getName();
}

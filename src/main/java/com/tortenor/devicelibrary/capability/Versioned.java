/*
 * Reports an integer version number for an observable device capability.
 */
package com.tortenor.devicelibrary.capability;

public interface Versioned extends Observable {
    int getVersion();
}

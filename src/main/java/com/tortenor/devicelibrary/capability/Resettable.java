/*
 * A single reset operation for an observable device capability.
 */
package com.tortenor.devicelibrary.capability;

public interface Resettable extends Observable {
    void reset();
}

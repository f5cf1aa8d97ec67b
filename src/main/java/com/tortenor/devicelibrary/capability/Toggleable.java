/*
 * Power on or off and an integer volume, each readable and settable.
 */
package com.tortenor.devicelibrary.capability;

public interface Toggleable extends Observable {
    int getVolume();

    boolean isPowered();

    void setPowered(boolean powered);

    void setVolume(int volume);
}

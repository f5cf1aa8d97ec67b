/*
 * Level, mute and balance settings of a device, with its allowed level range and band values.
 */
package com.tortenor.devicelibrary.capability;

public interface DeviceConfig extends Observable {
    int getCurrentLevel();

    int[] getBands();

    int getMaxLevel();

    int getMinLevel();

    boolean isMuted();

    void setBalance(int balance);

    void setLevel(int level);

    void setMuted(boolean muted);
}

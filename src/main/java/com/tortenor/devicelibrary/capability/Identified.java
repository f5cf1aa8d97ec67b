package com.tortenor.devicelibrary.capability;

import com.tortenor.devicelibrary.feature.DeviceFeature;

/**
 * Numeric id, title and backing DeviceFeature of an item.
 */
public interface Identified extends Observable {
    int getId();

    DeviceFeature getFeature();

    String getTitle();
}

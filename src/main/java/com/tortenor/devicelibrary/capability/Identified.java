/*
 * Gives a numeric id, a title and an associated ValueFeature.
 */
package com.tortenor.devicelibrary.capability;

import com.tortenor.devicelibrary.feature.ValueFeature;

public interface Identified extends Observable {
    int getId();

    ValueFeature getFeature();

    String getTitle();
}

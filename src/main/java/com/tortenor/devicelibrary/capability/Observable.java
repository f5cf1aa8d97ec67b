/*
 * Common base that each of the other capability interfaces extends. It offers property-change
 * listeners, either for every property or for one named property, plus the device settings, a
 * loaded flag and registration of a typed error handler.
 */
package com.tortenor.devicelibrary.capability;

import com.tortenor.devicelibrary.DeviceSettings;
import com.common.core.callback.ErrorHandler;

import java.beans.PropertyChangeListener;

public interface Observable {
    void addNamedListener(String propertyName, PropertyChangeListener propertyChangeListener);

    void addPropertyListener(PropertyChangeListener propertyChangeListener);

    DeviceSettings getSettings();

    boolean isLoaded();

    <T> void registerAdapter(Class<T> type, ErrorHandler<T, Class<T>> errorHandler);

    void removeNamedListener(String propertyName, PropertyChangeListener propertyChangeListener);

    void removePropertyListener(PropertyChangeListener propertyChangeListener);
}

/*
 * A text info item that shows one of two strings depending on whether the wear sensor is powered.
 * The first value comes from the Toggleable adapter callback registered in the constructor. Later
 * changes arrive through propertyChange once startListening has subscribed to "wearSensorEnabled".
 * Both paths set descriptionResId and notify id 10. The expanded flag starts true and setExpanded
 * notifies id 8.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.wearsensor;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Toggleable;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.InfoItem;
import com.common.core.callback.ErrorHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class WearSensorDescriptionItem extends InfoItem implements Collapsible, PropertyChangeListener {

    private final Toggleable sensorProperty;

    /**
     * This stays null until the first callback or property event. getLabelRes unboxes it, so it
     * must not be called before then.
     */
    private Integer descriptionResId;
    private boolean enabled;

    public WearSensorDescriptionItem(Device device) {
        this.sensorProperty = device.getFeature(Toggleable.class);
        this.enabled = true;

        // A device without Toggleable gives null here. No callback is registered, and
        // descriptionResId stays null.
        if (this.sensorProperty != null) {
            this.sensorProperty.registerAdapter(Toggleable.class, new ErrorHandler() {
                @Override
                public void onResult(Object result, Object error) {
                    Toggleable toggleable = ((Toggleable) result);
                    updateDescription(toggleable.isPowered());
                }
            });
        }
    }

    @Override
    public void setExpanded(boolean isExpanded) {
        enabled = isExpanded;
        notifyPropertyChanged(8);
    }

    /**
     * true maps to HPN_003_13 and false to HPN_003_14. This is the same mapping propertyChange
     * uses.
     */
    public void updateDescription(boolean isWearSensorEnabled) {
        descriptionResId = isWearSensorEnabled ? R.string.HPN_003_13 : R.string.HPN_003_14;
        notifyPropertyChanged(10);
    }

    @Override
    public int getLabelRes() {
        return descriptionResId;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_info_text;
    }

    @Override
    public boolean isExpanded() {
        return enabled;
    }

    @Override
    public void startListening() {
        // The property name must match the one checked in propertyChange and used in
        // stopListening, or events are missed.
        subscribe(sensorProperty, "wearSensorEnabled", this);
    }

    @Override
    public void stopListening() {
        unsubscribe(sensorProperty, "wearSensorEnabled", this);
    }

    @Override
    public int getTopPaddingRes() {
        return R.dimen.info_item_wear_sensor_description_top_padding;
    }

    @Override
    public Object getValue() {
        return descriptionResId;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("wearSensorEnabled")) {
            // The new value is cast and unboxed, so a null value in the event throws.
            this.descriptionResId = ((Boolean) evt.getNewValue()) ? R.string.HPN_003_13 : R.string.HPN_003_14;
            this.notifyPropertyChanged(10);
        }
    }
}

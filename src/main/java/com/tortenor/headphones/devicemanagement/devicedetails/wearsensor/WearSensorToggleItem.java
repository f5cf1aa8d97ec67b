/*
 * A switch item that powers the wear sensor on and off. The adapter callback registered in the
 * constructor sets initialized and the starting value from isPowered. setChecked writes setPowered
 * and logs an analytics event, but only after initialized is true. "wearSensorEnabled" property
 * events update enabled without writing back. initialized also serves as the expanded state, so
 * setExpanded changes whether toggles are accepted.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.wearsensor;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Toggleable;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.InfoItem;
import com.tortenor.headphones.devicemanagement.info.Labeled;
import com.tortenor.headphones.devicemanagement.info.ToggleItem;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;
import com.common.core.callback.ErrorHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * Wear sensor enabled toggle item.
 */
public final class WearSensorToggleItem extends InfoItem<Boolean> implements Labeled, Collapsible, ToggleItem, PropertyChangeListener {

    private final Toggleable sensorProperty;
    private final FirebaseManager analytics;
    private final String modelName;

    /**
     * False by default. Set by the adapter callback or setExpanded. It gates setChecked and is
     * returned by isExpanded.
     */
    private boolean initialized;
    /**
     * A boxed Boolean that stays null until the first callback or event, so getValue can return
     * null before then.
     */
    private Boolean enabled;

    public WearSensorToggleItem(Device device, FirebaseManager analytics, FirmwareInfo metaData) {
        this.analytics = analytics;
        this.modelName = metaData.device.getMetadata("model");
        this.sensorProperty = device.getFeature(Toggleable.class);

        if (this.sensorProperty != null) {
            this.sensorProperty.registerAdapter(Toggleable.class, new ErrorHandler() {
                @Override
                public void onResult(Object result, Object error) {
                    Object[] logArgs = {((Toggleable) result).isPowered()};

                    // initialized is set before setEnabled notifies, so observers of id 18 see an
                    // item that already accepts toggles.
                    initialized = true;
                    setEnabled(((Toggleable) result).isPowered());
                }
            });
        }
    }

    @Override
    public void setChecked(Boolean checked) {
        // Before initialization, a toggle is dropped with no device write and no analytics event.
        if (!initialized) {
            return;
        }

        // checked is unboxed, so a null argument throws. The device write comes before the
        // analytics log.
        sensorProperty.setPowered(checked.booleanValue());

        analytics.logEvent(new AnalyticsEvent(AnalyticsEvent.AnalyticsComponent.DEVICE_MANAGEMENT,
                AnalyticsEvent.AnalyticsEventType.WEAR_SENSOR,
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.ENABLED, checked),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODEL, modelName)
        ));
    }

    @Override
    public void setExpanded(boolean isExpanded) {
        // setExpanded(false) also makes setChecked ignore toggles until it is set true again.
        initialized = isExpanded;
        notifyPropertyChanged(8);
    }

    /**
     * Set whether the wear sensor is enabled.
     *
     * @param isEnabled True if the sensor is enabled, false if not.
     */
    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
        notifyPropertyChanged(18);
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses initialized, sensorProperty, analytics and modelName but not enabled. Two
        // items that differ only in their current value compare equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WearSensorToggleItem that = (WearSensorToggleItem) o;
        return initialized == that.initialized &&
                Objects.equals(sensorProperty, that.sensorProperty) &&
                Objects.equals(analytics, that.analytics) &&
                Objects.equals(modelName, that.modelName);
    }

    @Override
    public int getTopPaddingRes() {
        return R.dimen.info_item_wear_sensor_toggle_top_padding;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.cd_device_management_headphones_detail_wear_sensor_section;
    }

    @Override
    public int getTitleRes() {
        return R.string.HPN_003_12;
    }

    @Override
    public int getLabelRes() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_info_toggle;
    }

    @Override
    public boolean isExpanded() {
        return initialized;
    }

    @Override
    public void startListening() {
        // The name must match the one checked in propertyChange and used in stopListening.
        subscribe(sensorProperty, "wearSensorEnabled", this);
    }

    @Override
    public void stopListening() {
        unsubscribe(sensorProperty, "wearSensorEnabled", this);
    }

    @Override
    public Boolean getValue() {
        return enabled;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("wearSensorEnabled")) {
            // Stores the new value without writing to the device. This path notifies id 0, while
            // setEnabled notifies id 18.
            this.enabled = (Boolean) evt.getNewValue();
            this.notifyPropertyChanged(0);
        }
    }
}

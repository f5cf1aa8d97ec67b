/*
 * A radio selection item for the wear sensor sensitivity. The adapter callback registered in the
 * constructor enables the item and sets the selected value from getVolume. A user choice arrives
 * through setValue, which logs an analytics event and writes setVolume only while the item is
 * enabled. "sensitivity" property events update selectedValue without writing back.
 * setSelectedValue and propertyChange both notify id 18, while setExpanded notifies id 8.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.wearsensor;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Toggleable;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.InfoItem;
import com.tortenor.headphones.devicemanagement.info.Labeled;
import com.tortenor.headphones.devicemanagement.info.SelectableItem;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;
import com.common.core.callback.ErrorHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Wear sensor sensitivity selection item.
 */
public final class WearSensorSensitivityItem extends InfoItem implements Labeled, Collapsible, SelectableItem, PropertyChangeListener {

    /**
     * This is null when the device has no Toggleable. In that case no callback is registered and
     * enabled stays false.
     */
    private final Toggleable sensorProperty;
    private final FirebaseManager analytics;
    private final String modelName;

    /**
     * This stays null until the adapter callback or a property event sets it, so getValue returns
     * null before then.
     */
    private Integer selectedValue;
    /**
     * Starts false because it is not set in the constructor. It gates writes in setValue and
     * chooses between normal and disabled drawables. The adapter callback and setExpanded both
     * write it.
     */
    private boolean enabled;

    public WearSensorSensitivityItem(Device device, FirmwareInfo metaData, FirebaseManager analytics) {
        this.sensorProperty = device.getFeature(Toggleable.class);
        this.modelName = metaData.device.getMetadata("model");
        this.analytics = analytics;

        if (this.sensorProperty != null) {
            this.sensorProperty.registerAdapter(Toggleable.class, new ErrorHandler() {
                @Override
                public void onResult(Object result, Object error) {
                    Object[] logArgs = {((Toggleable) result).getVolume()};

                    // enabled is set before setSelectedValue notifies, so observers reacting to id
                    // 18 already see an enabled item.
                    enabled = true;
                    setSelectedValue(((Toggleable) result).getVolume());
                }
            });
        }
    }

    @Override
    public void setValue(Object o) {
        // o is expected to be one of the Integers from getOptions. For example, picking the second
        // option gives 2, which is logged and then passed to setVolume(2).
        Integer audioMode = (Integer) o;
        if (enabled) {
            // The analytics event is logged before the device write. Nothing is logged or written
            // while the item is disabled.
            analytics.logEvent(new AnalyticsEvent(AnalyticsEvent.AnalyticsComponent.DEVICE_MANAGEMENT,
                    AnalyticsEvent.AnalyticsEventType.SENSITIVITY,
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.VALUE, audioMode),
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODEL, modelName)
            ));
            sensorProperty.setVolume(audioMode.intValue());
        }
    }

    @Override
    public void setExpanded(boolean isExpanded) {
        enabled = isExpanded;
        notifyPropertyChanged(8);
    }

    @Override
    public int getSelectedIndex() {
        // Returns 0 whatever selectedValue holds.
        return 0;
    }

    public void setSelectedValue(int value) {
        selectedValue = value;
        notifyPropertyChanged(18);
    }

    @Override
    public int[] getValues() {
        // Three string resources, the same count and order as the three entries from getOptions.
        return new int[]{R.string.HPN_003_26, R.string.HPN_003_27, R.string.HPN_003_28};
    }

    @Override
    public int[] getLabels() {
        // All three entries use the same drawable. Only the enabled flag switches to the disabled
        // variant.
        if (enabled) {
            return new int[]{R.drawable.radio_button_off, R.drawable.radio_button_off, R.drawable.radio_button_off};
        }
        return new int[]{R.drawable.radio_button_off_disabled, R.drawable.radio_button_off_disabled, R.drawable.radio_button_off_disabled};
    }

    @Override
    public int[] getIcons() {
        if (enabled) {
            return new int[]{R.drawable.radio_button_on, R.drawable.radio_button_on, R.drawable.radio_button_on};
        }
        return new int[]{R.drawable.radio_button_on_disabled, R.drawable.radio_button_on_disabled, R.drawable.radio_button_on_disabled};
    }

    @Override
    public int getDescriptionRes() {
        return R.string.cd_device_management_headphones_detail_wear_sensor_selection_section;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public int getTopPaddingRes() {
        return R.dimen.info_item_wear_sensor_radio_button_top_padding;
    }

    @Override
    public Object[] getOptions() {
        // The sensitivity levels 1 to 3 that setValue receives and writes with setVolume.
        return new Integer[]{1, 2, 3};
    }

    @Override
    public int getLabelRes() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_info_valueset;
    }

    @Override
    public boolean isExpanded() {
        return enabled;
    }

    @Override
    public void startListening() {
        // "sensitivity" must match the name checked in propertyChange.
        subscribe(sensorProperty, "sensitivity", this);
    }

    @Override
    public void stopListening() {
        unsubscribe(sensorProperty, "sensitivity", this);
    }

    @Override
    public Object getValue() {
        return selectedValue;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("sensitivity")) {
            // The new value is cast to Integer and stored without a write back to the device.
            selectedValue = ((Integer) evt.getNewValue());
            this.notifyPropertyChanged(18);
        }
    }
}

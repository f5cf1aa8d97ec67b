/*
 * Backs a collapsible toggle row that shows and changes the muted state of the device's
 * DeviceConfig feature. The state arrives through an adapter registered at construction and
 * through "ancEnabled" property events while listening. The adapter also marks the item as having
 * a value and expands it. The toggle writes through setChecked, which sends the new state to the
 * device and logs an analytics event. The displayed value changes only when the device reports
 * back through one of the two paths.
 */
package com.tortenor.headphones.devicemanagement.dashboard.anc;

import com.common.core.callback.ErrorHandler;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.DeviceConfig;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.Labeled;
import com.tortenor.headphones.devicemanagement.info.InfoItem;
import com.tortenor.headphones.devicemanagement.info.ToggleItem;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class EnvironmentFilterItem extends InfoItem<Boolean> implements Labeled,
        Collapsible, ToggleItem, PropertyChangeListener {

    private final DeviceConfig ancModel;
    private final FirebaseManager eventPublisher;
    /**
     * Read once from the firmware metadata, so every analytics event from this item carries the
     * same model.
     */
    private final String modelName;
    /**
     * Set only by the adapter and never cleared; hasValue returns it.
     */
    private boolean reported;
    private boolean expanded;
    /**
     * Boxed so it can stay null until the adapter or an "ancEnabled" event stores a state;
     * getValue returns it as is.
     */
    private Boolean enabled;

    public EnvironmentFilterItem(Device device, FirebaseManager eventPublisher, FirmwareInfo firmwareInfo) {
        this.eventPublisher = eventPublisher;
        modelName = firmwareInfo.device.getMetadata("model");
        ancModel = device.getFeature(DeviceConfig.class);
        if (ancModel == null) return;
        ancModel.registerAdapter(DeviceConfig.class, new ErrorHandler() {
            @Override
            public final void onResult(Object source, Object arg) {
                DeviceConfig deviceConfig = (DeviceConfig) source;
                enabled = deviceConfig.isMuted();
                reported = true;
                // Each adapter callback reopens the row, even after the user collapsed it with
                // setExpanded(false).
                expanded = true;
                notifyPropertyChanged(0);
            }
        });
    }

    @Override
    public int getDescriptionRes() {
        return R.string
                .cd_device_management_dashboard_environment_filter_section;
    }

    @Override
    public int getLabelRes() {
        return 0;
    }

    @Override
    public int getTitleRes() {
        return R.string.HPN_002_01;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Expansion changes notify with id 8, while value changes in this class use id 0.
        notifyPropertyChanged(8);
    }

    @Override
    public void setChecked(Boolean checked) {
        // The device is asked to change first. The enabled field is not updated here, so the
        // toggle shows the new state only once the device reports it.
        ancModel.setMuted(checked);
        // The analytics event carries the requested state and the model name read at construction.
        eventPublisher.logEvent(new AnalyticsEvent(AnalyticsEvent
                .AnalyticsComponent.DEVICE_MANAGEMENT,
                AnalyticsEvent.AnalyticsEventType.ENVIRONMENT_FILTER,
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.ENABLED, checked),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODEL, modelName)));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_info_toggle;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public int getTopPaddingRes() {
        return R.dimen.info_item_listening_mode_toggle_top_padding;
    }

    @Override
    public boolean hasValue() {
        return reported;
    }

    @Override
    public Boolean getValue() {
        return enabled;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "ancEnabled":
                // This does not set reported, so hasValue stays false until the adapter has
                // fired at least once.
                enabled = (Boolean) evt.getNewValue();
                notifyPropertyChanged(0);
                break;
        }
    }

    @Override
    public void startListening() {
        subscribe(ancModel, "ancEnabled", this);
    }

    @Override
    public void stopListening() {
        unsubscribe(ancModel, "ancEnabled", this);
    }
}

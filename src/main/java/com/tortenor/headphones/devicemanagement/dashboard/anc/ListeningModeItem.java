/*
 * Backs an editable row of three listening-mode choices tied to the device's DeviceConfig feature.
 * The current mode lives in one field. An adapter registered at construction fills it from
 * getMinLevel, and "activeANCProfile" events fill it while listening; each store notifies with id
 * 0. Choosing an option calls setValue, which passes the number to setLevel and logs an analytics
 * event with the mode and the model. The stored mode changes only when the device reports back.
 * The option values come from the device's bands, while the text and image resources are fixed
 * three-entry arrays.
 */
package com.tortenor.headphones.devicemanagement.dashboard.anc;

import com.common.core.callback.ErrorHandler;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.DeviceConfig;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.Labeled;
import com.tortenor.headphones.devicemanagement.info.InfoItem;
import com.tortenor.headphones.devicemanagement.info.SelectableItem;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class ListeningModeItem extends InfoItem implements Labeled, SelectableItem, PropertyChangeListener {

    private final DeviceConfig ancModel;
    private final FirebaseManager eventPublisher;
    private final String modelName;
    /**
     * Boxed so it can stay null until the first report; getValue returns it unchanged.
     */
    private Integer mode;

    public ListeningModeItem(Device device, FirmwareInfo firmwareInfo, FirebaseManager eventPublisher) {
        this.eventPublisher = eventPublisher;
        modelName = firmwareInfo.device.getMetadata("model");
        ancModel = device.getFeature(DeviceConfig.class);
        if (ancModel == null) return;
        ancModel.registerAdapter(DeviceConfig.class, new ErrorHandler() {
            @Override
            public final void onResult(Object source, Object arg) {
                DeviceConfig deviceConfig = (DeviceConfig) source;
                mode = deviceConfig.getMinLevel();
                notifyPropertyChanged(0);
            }
        });
    }

    @Override
    public int getLabelRes() {
        return 0;
    }

    @Override
    public int getDescriptionRes() {
        return R.string
                .cd_device_management_dashboard_environment_filter_selection_section;
    }

    @Override
    public Object[] getOptions() {
        // Only the first three bands are copied, so getBands must return at least three values or
        // the loop throws ArrayIndexOutOfBoundsException. Example: bands {1, 2, 3, 4} give options
        // {1, 2, 3}.
        int[] values = ancModel.getBands();
        Integer[] options = new Integer[3];
        for (int i = 0; i < 3; i++) options[i] = values[i];
        return options;
    }

    @Override
    public void setValue(Object value) {
        // The option must be an Integer, as getOptions produces. Any other type throws
        // ClassCastException, and a null throws NullPointerException on unboxing.
        int val = (Integer) value;
        // The mode field is left unchanged here; it follows the device's next report.
        ancModel.setLevel(val);
        eventPublisher.logEvent(new AnalyticsEvent(AnalyticsEvent
                .AnalyticsComponent.DEVICE_MANAGEMENT,
                AnalyticsEvent.AnalyticsEventType.ANC,
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODE, val),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODEL, modelName)));
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public int[] getValues() {
        // Each of these fixed arrays has three entries, the same count that getOptions returns.
        return new int[]{
                R.string.HPN_002_02, R.string.HPN_002_03, R.string.HPN_002_04
        };
    }

    @Override
    public int[] getLabels() {
        return new int[]{
                R.drawable.listening_office, R.drawable.listening_commute, R.drawable
                .listening_flight
        };
    }

    @Override
    public int[] getIcons() {
        return new int[]{
                R.drawable.listening_office_on, R.drawable.listening_commute_on, R.drawable
                .listening_flight_on
        };
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_info_valueset;
    }

    @Override
    public int getTopPaddingRes() {
        return R.dimen.info_item_listening_mode_radio_button_top_padding;
    }

    @Override
    public Object getValue() {
        return mode;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "activeANCProfile":
                // Cast to Integer, so a value of another type throws ClassCastException, while a
                // null is stored as is.
                mode = (Integer) evt.getNewValue();
                notifyPropertyChanged(0);
                break;
        }
    }

    @Override
    public void startListening() {
        subscribe(ancModel, "activeANCProfile", this);
    }

    @Override
    public void stopListening() {
        unsubscribe(ancModel, "activeANCProfile", this);
    }
}

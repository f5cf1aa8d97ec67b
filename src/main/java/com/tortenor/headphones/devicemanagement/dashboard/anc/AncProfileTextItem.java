/*
 * Shows the device's active ANC profile as a text row. The profile number reaches one field by two
 * paths. The first is an adapter registered on the device's DeviceConfig feature at construction,
 * which reads getMinLevel. The second is the "activeANCProfile" property events received between
 * startListening and stopListening. Either path stores the number and calls
 * notifyPropertyChanged(0), and both getLabelRes and getValue then turn it into a string resource
 * through getProfileLabel.
 */
package com.tortenor.headphones.devicemanagement.dashboard.anc;

import com.common.core.callback.ErrorHandler;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.DeviceConfig;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.InfoItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class AncProfileTextItem extends InfoItem implements PropertyChangeListener {

    private final DeviceConfig ancModel;
    /**
     * Holds the raw profile number. It starts at 0 until a value arrives, and getProfileLabel
     * treats that 0 like any unknown number.
     */
    private int activeProfile;

    public AncProfileTextItem(Device device) {
        ancModel = device.getFeature(DeviceConfig.class);
        if (ancModel == null) return;
        ancModel.registerAdapter(DeviceConfig.class, new ErrorHandler() {
            @Override
            public final void onResult(Object source, Object arg) {
                DeviceConfig deviceConfig = (DeviceConfig) source;
                activeProfile = deviceConfig.getMinLevel();
                notifyPropertyChanged(0);
            }
        });
    }

    /**
     * Profiles 3 and 4 get their own strings. Profile 2 and every other number, such as the
     * initial 0, fall back to HPN_002_05.
     */
    private static Integer getProfileLabel(int activeProfile) {
        switch (activeProfile) {
            case 2:
                return R.string.HPN_002_05;
            case 3:
                return R.string.HPN_002_06;
            case 4:
                return R.string.HPN_002_07;
            default:
                return R.string.HPN_002_05;
        }
    }

    @Override
    public int getLabelRes() {
        return getProfileLabel(activeProfile);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_info_text;
    }

    @Override
    public void startListening() {
        subscribe(ancModel, "activeANCProfile", this);
    }

    @Override
    public void stopListening() {
        unsubscribe(ancModel, "activeANCProfile", this);
    }

    @Override
    public int getTopPaddingRes() {
        return R.dimen.info_item_text_top_padding;
    }

    @Override
    public Object getValue() {
        return getProfileLabel(activeProfile);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "activeANCProfile":
                // The event value is unboxed, so a null new value would throw NullPointerException
                // here.
                activeProfile = (int) evt.getNewValue();
                notifyPropertyChanged(0);
                break;
        }
    }
}

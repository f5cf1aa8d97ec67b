/*
 * A factory-reset button row. The constructor reads the model from the firmware metadata, looks up
 * the device's Resettable capability and registers a null adapter on it when it is present. An
 * enabled flag is exposed through Collapsible, and one CTA string serves as the label, title,
 * description and value.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.reset;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Resettable;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.InfoItem;
import com.tortenor.headphones.devicemanagement.info.Labeled;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;

public final class FactoryResetItem extends InfoItem implements Labeled, Collapsible {
    private boolean enabled = true;
    public final String deviceModel;
    /**
     * Null when the device has no Resettable capability, so callers must check before using it.
     */
    public final Resettable resetFeature;

    public FactoryResetItem(Device device, FirmwareInfo firmwareInfo) {
        deviceModel = firmwareInfo.device.getMetadata("model");
        resetFeature = device.getFeature(Resettable.class);
        if (resetFeature != null) {
            // Passes null as the adapter, so this item supplies no callback of its own to the
            // feature.
            resetFeature.registerAdapter(Resettable.class, null);
        }
    }

    @Override
    public final void setExpanded(boolean enabled) {
        // Notifies only on a real change, as in the firmware update button item.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyPropertyChanged(8);
        }
    }

    @Override
    public final int getLabelRes() {
        return R.string.CTA_017;
    }

    @Override
    public final int getTitleRes() {
        return R.string.CTA_017;
    }

    @Override
    public final int getDescriptionRes() {
        return R.string.CTA_017;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_info_button;
    }

    @Override
    public final boolean isExpanded() {
        return enabled;
    }

    @Override
    public final void startListening() {

    }

    @Override
    public final void stopListening() {

    }

    @Override
    public final int getTopPaddingRes() {
        return R.dimen.info_item_factory_reset_button_top_padding;
    }

    @Override
    public final Object getValue() {
        // Returns the string resource id boxed as an Integer, not the resolved text.
        return R.string.CTA_017;
    }
}

/*
 * A button row for the firmware update action. The Collapsible expanded state is reused as an
 * enabled flag: setExpanded stores it and isExpanded reads it back. One CTA string serves as the
 * label, title, description and value.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.firmware;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.InfoItem;
import com.tortenor.headphones.devicemanagement.info.Labeled;

public final class UpdateFirmwareButtonItem extends InfoItem implements Labeled, Collapsible {
    public boolean enabled = true;

    @Override
    public final void setExpanded(boolean enabled) {
        // Notifies only on a real change, so repeated calls with the same value trigger nothing.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyPropertyChanged(8);
        }
    }

    @Override
    public final int getLabelRes() {
        return R.string.CTA_007;
    }

    @Override
    public final int getTitleRes() {
        return R.string.CTA_007;
    }

    @Override
    public final int getDescriptionRes() {
        return R.string.CTA_007;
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
        return R.dimen.info_item_update_firmware_button_top_padding;
    }

    @Override
    public final Object getValue() {
        // Returns the string resource id boxed as an Integer, not the resolved text.
        return R.string.CTA_007;
    }
}

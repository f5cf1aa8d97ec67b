/*
 * A key-value row for the device's MAC address. The constructor registers an adapter on the
 * device's Labeled capability; each time it fires, the name it reports goes to setMacAddress,
 * which stores non-null values and notifies observers. A separate enabled flag is exposed through
 * Collapsible.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.identity;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Labeled;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.InfoItem;

public final class MacAddressItem extends InfoItem implements Collapsible {
    public String macAddress;
    private boolean enabled = true;

    public MacAddressItem(Device device) {
        // If the device has no Labeled capability, no adapter is registered and macAddress stays
        // null unless set directly.
        Labeled identity = device.getFeature(Labeled.class);
        if (identity != null) {
            identity.registerAdapter(Labeled.class, (feature, obj) -> {
                String macAddress = ((Labeled) feature).getName();
                setMacAddress(macAddress);
            });
        }
    }

    public final void setMacAddress(String macAddress) {
        // A null name is ignored, so the last address stored is kept.
        if (macAddress == null) {
            return;
        }
        this.macAddress = macAddress;
        notifyPropertyChanged(10);
        notifyPropertyChanged(18);
    }

    @Override
    public final void setExpanded(boolean enabled) {
        // Unlike the button items, this notifies on every call, even when the value does not
        // change.
        this.enabled = enabled;
        notifyPropertyChanged(8);
    }

    @Override
    public final int getLabelRes() {
        return R.string.HPN_003_20;
    }

    @Override
    public final int getTitleRes() {
        return R.string.HPN_003_20;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_info_keyvalue;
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
        return R.dimen.info_item_mac_address_top_padding;
    }

    @Override
    public final Object getValue() {
        return macAddress;
    }
}

/*
 * A key-value row showing the newest firmware title taken from FirmwareInfo. The one-argument
 * constructor supplies a default top-padding dimension, and the two-argument one lets callers pass
 * another dimension resource id.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.firmware;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.InfoItem;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;

public final class LatestFirmwareVersionItem extends InfoItem {
    /**
     * The field is public, so writing it directly sends no change notification.
     */
    public String version;
    /**
     * Holds a dimension resource id, not a pixel value; getTopPaddingRes returns it unchanged.
     */
    private final int topPadding;

    public LatestFirmwareVersionItem(FirmwareInfo firmwareInfo) {
        this(firmwareInfo, R.dimen.info_item_latest_firmware_version_top_padding);
    }

    public LatestFirmwareVersionItem(FirmwareInfo firmwareInfo, int topPadding) {
        version = firmwareInfo.getLatestTitle();
        this.topPadding = topPadding;
        // Both notifications are raised right after the title is stored, within construction.
        notifyPropertyChanged(10);
        notifyPropertyChanged(18);
    }

    @Override
    public final int getLabelRes() {
        return R.string.HPN_003_04;
    }

    @Override
    public final int getTitleRes() {
        return R.string.HPN_003_04;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_info_keyvalue;
    }

    @Override
    public final void startListening() {

    }

    @Override
    public final void stopListening() {

    }

    @Override
    public final int getTopPaddingRes() {
        return topPadding;
    }

    @Override
    public final Object getValue() {
        return version;
    }
}

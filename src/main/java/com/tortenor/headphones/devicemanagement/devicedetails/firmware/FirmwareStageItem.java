/*
 * A key-value row for the current firmware stage. The installing flag picks one of two string
 * resources for both the label and the title, while the value is always an ellipsis.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.firmware;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.InfoItem;

public final class FirmwareStageItem extends InfoItem {
    public boolean installing;

    public final void setInstalling(boolean installing) {
        this.installing = installing;
        // The notification fires on every call, even when the flag does not change.
        notifyPropertyChanged(5);
    }

    @Override
    public final int getLabelRes() {
        if (this.installing) {
            return R.string.HPN_003_09;
        } else {
            return R.string.HPN_003_08;
        }
    }

    @Override
    public final int getTitleRes() {
        if (this.installing) {
            return R.string.HPN_003_09;
        } else {
            return R.string.HPN_003_08;
        }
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
        return R.dimen.info_item_firmware_stage_text_top_padding;
    }

    @Override
    public final Object getValue() {
        // A fixed horizontal ellipsis, returned whatever the stage.
        return "\u2026";
    }

}

/*
 * Holds an integer firmware progress value for a progress-bar row. Callers push new values through
 * setProgress, and getValue returns the current value boxed as an Integer.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.firmware;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.InfoItem;

public class FirmwareProgressItem extends InfoItem {
    /**
     * The field is public, so writing it directly skips the change notification that setProgress
     * sends.
     */
    public int progress;

    public final void setProgress(int progress) {
        this.progress = progress;
        // The notification fires after the field is stored, so observers that re-read the value
        // see the new number.
        notifyPropertyChanged(18);
    }

    @Override
    public final int getTitleRes() {
        return 0;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_info_progress;
    }

    @Override
    public final void startListening() {

    }

    @Override
    public final void stopListening() {

    }

    @Override
    public final int getTopPaddingRes() {
        return R.dimen.info_item_firmware_progress_bar_top_padding;
    }

    @Override
    public final Object getValue() {
        return progress;
    }
}

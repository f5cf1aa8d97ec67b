/*
 * Fixed button row whose label and description are the same string resource; it holds only an
 * expanded flag, which starts true.
 */
package com.tortenor.headphones.devicemanagement.info;

import com.tortenor.headphones.R;

public final class ButtonItem extends InfoItem implements Labeled, Collapsible {

    private boolean expanded = true;

    /**
     * The value is never null, so hasValue is true and ItemsModel treats the button as ready.
     */
    @Override
    public final Object getValue() {
        return getLabelRes();
    }

    @Override
    public final int getLabelRes() {
        return R.string.CTA_008;
    }

    @Override
    public final int getDescriptionRes() {
        return R.string.CTA_008;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_info_button;
    }

    @Override
    public final boolean isExpanded() {
        return expanded;
    }

    /**
     * Notifies property id 8 on every call, even when the flag does not change.
     */
    @Override
    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyPropertyChanged(8);
    }

    @Override
    public final void startListening() {}

    @Override
    public final void stopListening() {}

    @Override
    public final int getTopPaddingRes() {
        return R.dimen.info_item_register_button_top_padding;
    }

}

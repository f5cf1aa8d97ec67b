/*
 * Separator row with no label and no value, shown with the divider layout and its padding.
 */
package com.tortenor.headphones.devicemanagement.info;

import com.tortenor.headphones.R;

public final class DividerItem extends InfoItem {

    @Override
    public final int getLabelRes() {
        return 0;
    }

    @Override
    public final Object getValue() {
        return null;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_info_divider;
    }

    @Override
    public final void startListening() {}

    @Override
    public final void stopListening() {}

    @Override
    public final int getTopPaddingRes() {
        return R.dimen.info_item_divider_top_padding;
    }

    /**
     * Needed because getValue is null: InfoItem.hasValue would otherwise be false, and ItemsModel
     * would never report loaded while a divider is listed.
     */
    @Override
    public final boolean hasValue() {
        return true;
    }
}

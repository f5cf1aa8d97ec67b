/*
 * Small title row whose title, label and value are one fixed string resource, with its own top
 * padding.
 */
package com.tortenor.headphones.devicemanagement.info;

import com.tortenor.headphones.R;

public final class SmallTitleItem extends InfoItem {

    private final int titleRes;

    public SmallTitleItem() {
        titleRes = R.string.HPN_002_18;
    }

    @Override
    public final int getTitleRes() {
        return titleRes;
    }

    @Override
    public final int getLabelRes() {
        return titleRes;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_info_small_title;
    }

    /**
     * The boxed title resource is never null, so hasValue is true, and any two instances are equal
     * under InfoItem.equals.
     */
    @Override
    public final Object getValue() {
        return titleRes;
    }

    @Override
    public final void startListening() {}

    @Override
    public final void stopListening() {}

    @Override
    public final int getTopPaddingRes() {
        return R.dimen.info_item_small_title_top_padding;
    }

}

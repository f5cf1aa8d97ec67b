/*
 * Collapsible text row; the text resource is both its label and its value, and padding defaults to
 * the text padding dimension.
 */
package com.tortenor.headphones.devicemanagement.info;

import com.tortenor.headphones.R;

public final class TextItem extends InfoItem implements Collapsible {

    private final int textRes;

    private final int topPadding;

    private boolean expanded;

    public TextItem(int textRes) {
        this(textRes, R.dimen.info_item_text_top_padding);
    }

    public TextItem(int textRes, int topPadding) {
        this.textRes = textRes;
        this.topPadding = topPadding;
        // Rows start expanded.
        this.expanded = true;
    }

    @Override
    public final int getLabelRes() {
        return textRes;
    }

    /**
     * Always true, so ItemsModel counts text rows as ready without a device value.
     */
    @Override
    public final boolean hasValue() {
        return true;
    }

    @Override
    public final Object getValue() {
        return textRes;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_info_text;
    }

    @Override
    public final boolean isExpanded() {
        return expanded;
    }

    /**
     * Notifies property id 8 on every call, changed or not; ItemAdapter.setItemsExpanded calls
     * this for each collapsible row.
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
        return topPadding;
    }
}

/*
 * Fixed-content row for the actionable layout. The constructor supplies the title, top padding and
 * description resources. Nothing is observed, so starting and stopping listening do nothing.
 */
package com.tortenor.headphones.devicemanagement.info;

import com.tortenor.headphones.R;

public abstract class BaseActionableItem extends InfoItem implements ActionableItem, Labeled {

    private final int titleRes;
    private final int topPadding;
    private final int descriptionRes;

    protected BaseActionableItem(int titleRes, int topPadding, int descriptionRes) {
        this.titleRes = titleRes;
        this.topPadding = topPadding;
        this.descriptionRes = descriptionRes;
    }

    @Override
    public final int getDescriptionRes() {
        return descriptionRes;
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
        return R.layout.item_info_actionable;
    }

    /**
     * Returns the boxed title resource, which is never null, so InfoItem.hasValue is true and
     * ItemsModel counts the row as ready at once.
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
        return topPadding;
    }
}

/*
 * Section title row with checked and expanded flags; both setters notify the same property id 8.
 */
package com.tortenor.headphones.devicemanagement.info;

import com.tortenor.headphones.R;

public final class TitleItem extends InfoItem implements Collapsible, Checkable {

    public final int titleRes;

    /**
     * When false, setExpanded is ignored and the flag stays at its initial value of true.
     */
    private final boolean expandable;

    /**
     * Public fields: writing expanded or checked directly skips the property notification that the
     * setters send.
     */
    public boolean expanded;

    public boolean checked;

    public TitleItem(int titleRes, boolean expandable) {
        this.titleRes = titleRes;
        this.expanded = true;
        this.expandable = expandable;
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean value) {
        // Notifies only on a real change, unlike setExpanded, which notifies on each call for
        // expandable rows.
        if(checked != value) {
            checked = value;
            notifyPropertyChanged(8);
        }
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
        return R.layout.item_info_title;
    }

    @Override
    public final Object getValue() {
        return titleRes;
    }

    @Override
    public final void startListening() {
    }

    @Override
    public final void stopListening() {
    }

    @Override
    public final int getTopPaddingRes() {
        return R.dimen.info_item_title_top_padding;
    }

    @Override
    public final boolean isExpanded() {
        return expanded;
    }

    @Override
    public final void setExpanded(boolean expanded) {
        if(expandable) {
            this.expanded = expanded;
            notifyPropertyChanged(8);
        }
    }
}

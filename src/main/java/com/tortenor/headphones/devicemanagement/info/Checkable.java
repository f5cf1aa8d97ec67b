package com.tortenor.headphones.devicemanagement.info;

/**
 * Checkable list item
 */
public interface Checkable<T> extends ListItem<T> {
    /**
     * Returns the checked state
     *
     * @return Checked state
     */
    boolean isChecked();
}

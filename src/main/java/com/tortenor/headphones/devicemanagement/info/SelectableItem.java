/*
 * Writable item with options and labels, bound by the adapter's seek-bar and value-set rows.
 */
package com.tortenor.headphones.devicemanagement.info;

public interface SelectableItem<T> extends ListItem<T> {

    void setValue(T value);

    int getSelectedIndex();

    int[] getValues();

    int[] getLabels();

    int[] getIcons();

    boolean isEditable();

    T[] getOptions();
}

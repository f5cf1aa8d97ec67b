/*
 * Boolean item whose checked state the toggle row can set.
 */
package com.tortenor.headphones.devicemanagement.info;

public interface ToggleItem extends ListItem<Boolean> {

    void setChecked(Boolean checked);

}

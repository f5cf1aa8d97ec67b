package com.tortenor.headphones.devicemanagement.info;

/**
 * Some info item views can be collapsed/expanded
 */
public interface Collapsible {

    /**
     * Whether item is expanded
     *
     * @return Expanded flag
     */
    boolean isExpanded();

    /**
     * Sets the expanded flag
     *
     * @param expanded Expanded flag
     */
    void setExpanded(boolean expanded);

}

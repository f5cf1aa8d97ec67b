/*
 * Read-only data for the device summary row; ItemAdapter casts items with that layout to this
 * type.
 */
package com.tortenor.headphones.devicemanagement.info;

public interface DeviceSummaryItem extends ListItem<String> {

    String getBadgeCount();

    String getModel();

    String getSerial();

    String getMarketingName();

    float getScale();

    int getBadgeVisibility();

    Boolean isBatteryLow();

}

package com.tortenor.headphones.devicemanagement.info;

/**
 * ItemAdapter casts items with the device summary layout to this type.
 */
public interface DeviceSummaryItem extends ListItem<String> {

    String getName();

    String getModel();

    String getSerial();

    String getFirmwareVersion();

    float getScale();

    int getBatteryLevel();

    Boolean isConnected();

}

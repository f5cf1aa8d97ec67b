/*
 * A key-value row for the device serial number. The constructor registers an adapter on the
 * Labeled capability that reads the address string, splits it into a model code and a serial at
 * the first dash, and passes both to setSerialNumber. That call stores them and switches
 * showingSerial on, which selects the serial label and value. An enabled flag is exposed through
 * Collapsible.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.identity;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Labeled;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.InfoItem;

public final class SerialNumberItem extends InfoItem implements Collapsible {
    public String serialNumber;
    public String modelCode;
    public boolean showingSerial;
    public boolean enabled = true;

    public SerialNumberItem(Device device) {
        Labeled identity = device.getFeature(Labeled.class);
        if (identity != null) {
            identity.registerAdapter(Labeled.class, (feature, obj) -> {
                String serialNumberData = ((Labeled) feature).getAddress();
                String serial = serialNumberData;
                String codeNumber = "";
                // An input of "AB12-XYZ789" gives serial "XYZ789" and code "AB12". An input of
                // "A-B-C" gives serial "B-C", taken after the first dash, and code "A". Input with
                // no dash, or an empty string, becomes the whole serial with an empty code.
                if (!"".equals(serialNumberData) && serialNumberData.contains("-")) {
                    serial = serialNumberData.substring(serialNumberData.indexOf('-') + 1, serialNumberData.length());
                    codeNumber = serialNumberData.split("-")[0];
                }
                setSerialNumber(serial, codeNumber);
            });
        }
    }

    public final void setSerialNumber(String serialNumber, String modelCode) {
        // If either part is null, nothing changes and showingSerial keeps its value.
        if (serialNumber == null || modelCode == null) {
            return;
        }
        // Only the serial is trimmed; the model code is stored as given.
        this.serialNumber = serialNumber.trim();
        this.modelCode = modelCode;
        showingSerial = true;
        notifyPropertyChanged(10);
        notifyPropertyChanged(18);
    }

    @Override
    public final void setExpanded(boolean enabled) {
        this.enabled = enabled;
        notifyPropertyChanged(8);
    }

    @Override
    public final int getLabelRes() {
        // HPN_003_29 is the label only while showingSerial is false, which is before any
        // successful setSerialNumber call.
        return (showingSerial) ? R.string.HPN_003_19 : R.string.HPN_003_29;
    }

    @Override
    public final int getTitleRes() {
        return getLabelRes();
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_info_keyvalue;
    }

    @Override
    public final boolean isExpanded() {
        return enabled;
    }

    @Override
    public final void startListening() {

    }

    @Override
    public final void stopListening() {

    }

    @Override
    public final int getTopPaddingRes() {
        return R.dimen.info_item_serial_number_top_padding;
    }

    /**
     * Returns modelCode only while showingSerial is false. After setSerialNumber succeeds, the
     * value is always the trimmed serial.
     */
    @Override
    public final Object getValue() {
        if (showingSerial) {
            return serialNumber;
        } else {
            return modelCode;
        }
    }

}

package com.tortenor.headphones.devicemanagement.devicedetails.firmware;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.InfoItem;

import java.util.Locale;

public class FirmwareVersionItem extends InfoItem {
    public String version;

    public FirmwareVersionItem(Device device) {
        Identified identified = device.getFeature(Identified.class);
        if (identified != null) {
            identified.registerAdapter(Identified.class, (feature, obj) -> {
                String productTitle = ((Identified) feature).getTitle().replace(String.valueOf('\u0000'), "");
                if (productTitle.contains(".")) {
                    String[] tokens = productTitle.split("\\.");
                    String productVersion = tokens[tokens.length - 1];
                    productTitle = String.format("%s1.%s", "v", productVersion);
                } else if (productTitle.length() == 16) {
                    int majorVersion = Integer.parseInt(productTitle.substring(0, 1));
                    if (majorVersion == 0) {
                        majorVersion = 1;
                    }
                    String minorVersion = productTitle.substring(1, 4);
                    productTitle = String.format(Locale.ROOT, "%s%d.%s", "v", majorVersion, minorVersion);
                }
                setVersion(productTitle);
            });
        }
    }

    public final void setVersion(String version) {
        if (version == null) {
            return;
        }
        this.version = version;
        notifyPropertyChanged(10);
        notifyPropertyChanged(18);
    }

    @Override
    public final int getLabelRes() {
        return R.string.HPN_003_03;
    }

    @Override
    public final int getTitleRes() {
        return R.string.HPN_003_03;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_info_keyvalue;
    }

    @Override
    public final void startListening() {

    }

    @Override
    public final void stopListening() {

    }

    @Override
    public final int getTopPaddingRes() {
        return R.dimen.info_item_current_firmware_version_top_padding;
    }

    @Override
    public final Object getValue() {
        return version;
    }
}

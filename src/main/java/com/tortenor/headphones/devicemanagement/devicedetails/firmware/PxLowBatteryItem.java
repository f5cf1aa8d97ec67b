package com.tortenor.headphones.devicemanagement.devicedetails.firmware;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.BaseActionableItem;

/**
 * Same shape as the phone item, but it passes the Px low-battery string, padding dimension and
 * content description to BaseActionableItem.
 */
public final class PxLowBatteryItem extends BaseActionableItem {

    public PxLowBatteryItem() {
        super(R.string.HPN_003_07, R.dimen.info_item_px_charge_low_top_padding, R.string.cd_device_management_firmware_info_px_low_battery);
    }

}
